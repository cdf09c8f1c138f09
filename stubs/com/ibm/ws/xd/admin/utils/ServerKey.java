// Stand-in for the application server's com.ibm.ws.xd.admin.utils.ServerKey: names a server
// by node, server and a third part. Its text form "node/server/third" builds an equal key.
package com.ibm.ws.xd.admin.utils;

public final class ServerKey {
    private final String nodeName;
    private final String serverName;
    private final String third;

    public ServerKey(String nodeName, String serverName, String third) {
        this.nodeName = checked(nodeName);
        this.serverName = checked(serverName);
        this.third = checked(third);
    }

    private static String checked(String part) {
        if (part == null || part.isEmpty() || part.contains("/")) {
            throw new IllegalArgumentException("not a server key part: " + part);
        }
        return part;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getServerName() {
        return serverName;
    }

    public boolean equals(Object o) {
        return o instanceof ServerKey && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return nodeName + "/" + serverName + "/" + third;
    }
}
