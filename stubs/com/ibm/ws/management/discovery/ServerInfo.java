// Stand-in for the application server's com.ibm.ws.management.discovery.ServerInfo: the
// process that discovery found ("dmgr" for the deployment manager).
package com.ibm.ws.management.discovery;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public ServerInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
