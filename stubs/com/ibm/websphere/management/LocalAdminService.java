// Stand-in for the application server's admin service implementation: an AdminService over
// the platform MBean server, for a process of the given type. It has no connector to another
// process, so getDeploymentManagerAdminClient fails.
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class LocalAdminService implements AdminService {
    private final String processType;
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    public LocalAdminService(String processType) {
        this.processType = processType;
    }

    public String getProcessType() {
        return processType;
    }

    /**
     * Always throws in this stub, whatever the process type, whereas the server's admin service
     * gives managed processes a client to the deployment manager.
     */
    public AdminClient getDeploymentManagerAdminClient() throws AdminException {
        throw new AdminException("no connector to the deployment manager from this " + processType + " process");
    }

    public Set<ObjectName> queryNames(ObjectName pattern, QueryExp query) {
        return server.queryNames(pattern, query);
    }

    public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException {
        return server.invoke(name, operation, params, signature);
    }

    public void addNotificationListenerExtended(ObjectName name, NotificationListener listener,
                                                NotificationFilter filter, Object handback) {
        try {
            server.addNotificationListener(name, listener, filter, handback);
        } catch (InstanceNotFoundException e) {
            throw new IllegalArgumentException("no MBean " + name, e);
        }
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
        throws InstanceNotFoundException, ListenerNotFoundException {
        server.removeNotificationListener(name, listener);
    }
}
