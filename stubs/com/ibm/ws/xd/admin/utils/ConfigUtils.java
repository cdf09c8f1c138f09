// Stand-in for the application server's configuration access, com.ibm.ws.xd.admin.utils.ConfigUtils:
// answers a server's type from the types the host registered.
package com.ibm.ws.xd.admin.utils;

import com.ibm.websphere.management.exception.RepositoryException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigUtils {
    private static final Map<ServerKey, String> SERVER_TYPES = new ConcurrentHashMap<ServerKey, String>();

    private ConfigUtils() {
    }

    public static void setServerType(ServerKey key, String serverType) {
        SERVER_TYPES.put(key, serverType);
    }

    public static String getServerType(ServerKey key) throws RepositoryException, IOException {
        String type = SERVER_TYPES.get(key);
        if (type == null) {
            throw new RepositoryException("no server " + key + " in the configuration");
        }
        return type;
    }
}
