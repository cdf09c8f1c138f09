package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.util.Set;

import javax.management.JMException;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/** The health controller's use of the admin service for the deployment manager's coming up. */
public final class AdminUtils {
    private static final TraceComponent tc = Tr.register(AdminUtils.class, "HealthMan",
                                                         "com.ibm.ws.xd.hmm.nls.Messages");
    /** The discovery service's MBean. */
    static final String DISCOVERY_NAME = "WebSphere:*,type=Discovery";
    /** The notification with which discovery announces a process it found (ServerInfo). */
    static final String AGENT_FOUND = "websphere.discovery.agent.found";

    private AdminUtils() {
    }

    /**
     * Subscribes the listener to the discovery service's "process found" notifications.
     * Returns false when there is no admin service or discovery MBean, or it failed.
     */
    public static boolean enableDmgrNotifications(NotificationListener listener) {
        AdminService admin = AdminServiceFactory.getAdminService();
        if (admin == null) {
            return false;
        }
        try {
            Set<ObjectName> names = admin.queryNames(new ObjectName(DISCOVERY_NAME), null);
            if (names.isEmpty()) {
                return false;
            }
            NotificationFilterSupport filter = new NotificationFilterSupport();
            filter.enableType(AGENT_FOUND);
            admin.addNotificationListenerExtended(names.iterator().next(), listener, filter, null);
            return true;
        } catch (Exception e) {
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "enableDmgrNotifications: " + e);
            }
            return false;
        }
    }
}
