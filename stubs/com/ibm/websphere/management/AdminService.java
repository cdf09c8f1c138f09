// Stand-in for the application server's com.ibm.websphere.management.AdminService: the
// process's own JMX access. LocalAdminService implements it over an MBeanServer.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public interface AdminService {
    /** "DeploymentManager", "NodeAgent", "ManagedProcess", ... */
    String getProcessType();

    AdminClient getDeploymentManagerAdminClient() throws AdminException;

    Set<ObjectName> queryNames(ObjectName pattern, QueryExp query);

    Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException;

    void addNotificationListenerExtended(ObjectName name, NotificationListener listener,
                                         NotificationFilter filter, Object handback);

    void removeNotificationListener(ObjectName name, NotificationListener listener)
        throws InstanceNotFoundException, ListenerNotFoundException;
}
