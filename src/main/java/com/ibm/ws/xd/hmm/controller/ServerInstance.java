/*
 * Records one watched server: its key, cluster and node group names, the breached conditions keyed
 * by subsystem name, and a health status created for the same key.
 */
package com.ibm.ws.xd.hmm.controller;

import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.hmm.info.HealthStatusImpl;
import com.ibm.ws.xd.hmm.subsystem.HmmSubSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One watched server, with its breached health conditions and its health status. */
public class ServerInstance {
    private final ServerKey key;
    private final String clusterName;
    private final String nodeGroupName;
    /**
     * Concurrent map, so conditions may be added and read from several threads; it rejects null
     * names and conditions, and a repeated name replaces the earlier entry.
     */
    private final Map<String, HmmSubSystem> conditions = new ConcurrentHashMap<String, HmmSubSystem>();
    private final HealthStatusImpl healthStatus;

    public ServerInstance(ServerKey key, String clusterName, String nodeGroupName) {
        this.key = key;
        this.clusterName = clusterName;
        this.nodeGroupName = nodeGroupName;
        // The status is built once here, so getHealthStatus always returns this same object.
        this.healthStatus = new HealthStatusImpl(key);
    }

    public ServerKey getKey() {
        return key;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getNodeGroupName() {
        return nodeGroupName;
    }

    public void addCondition(HmmSubSystem condition) {
        conditions.put(condition.getSubSystemName(), condition);
    }

    /** The breached condition of that name, or null. */
    public HmmSubSystem getCondition(String name) {
        return conditions.get(name);
    }

    public HealthStatusImpl getHealthStatus() {
        return healthStatus;
    }
}
