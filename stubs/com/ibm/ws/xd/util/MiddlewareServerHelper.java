// Stand-in for the application server's com.ibm.ws.xd.util.MiddlewareServerHelper: tells the
// application server's own servers from other middleware servers.
package com.ibm.ws.xd.util;

public final class MiddlewareServerHelper {
    public static final String APPLICATION_SERVER = "APPLICATION_SERVER";

    private MiddlewareServerHelper() {
    }

    public static boolean isOtherServer(String serverType) {
        return serverType != null && !serverType.equals(APPLICATION_SERVER);
    }
}
