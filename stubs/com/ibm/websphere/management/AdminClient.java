// Stand-in for the application server's com.ibm.websphere.management.AdminClient: JMX access
// to another process (here: the deployment manager) through a connector.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public interface AdminClient {
    Set<ObjectName> queryNames(ObjectName pattern, QueryExp query) throws ConnectorException;

    Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException;

    void addNotificationListenerExtended(ObjectName name, NotificationListener listener,
                                         NotificationFilter filter, Object handback) throws ConnectorException;
}
