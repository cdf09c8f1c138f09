package com.ibm.ws.xd.hmm.controller;

import com.ibm.ws.xd.admin.utils.ServerKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The servers the health controller watches. */
public final class TopologyManager {
    private static final TopologyManager INSTANCE = new TopologyManager();

    private final Map<ServerKey, ServerInstance> servers = new ConcurrentHashMap<ServerKey, ServerInstance>();

    private TopologyManager() {
    }

    public static TopologyManager getInstance() {
        return INSTANCE;
    }

    public void addServerInstance(ServerInstance si) {
        servers.put(si.getKey(), si);
    }

    /** The watched server, or null if it is not (or no longer) watched. */
    public ServerInstance findServerInstance(ServerKey key) {
        return servers.get(key);
    }
}
