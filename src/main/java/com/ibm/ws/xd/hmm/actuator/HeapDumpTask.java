package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ws.xd.admin.utils.ServerKey;

/** Has the server write a heap dump. */
public class HeapDumpTask extends HealthTask {
    public HeapDumpTask(ServerKey key, String conditionName, String conditionType, String clusterName) {
        super(key, conditionName, conditionType, clusterName, "Reaction_HeapDump", "generateHeapDump");
    }

    /** The dump is an operation of the server's JVM MBean. */
    protected String mbeanType() {
        return "JVM";
    }
}
