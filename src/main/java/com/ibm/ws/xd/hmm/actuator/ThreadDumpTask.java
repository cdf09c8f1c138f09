package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ws.xd.admin.utils.ServerKey;

/** Has the server write a thread dump. */
public class ThreadDumpTask extends HealthTask {
    public ThreadDumpTask(ServerKey key, String conditionName, String conditionType, String clusterName) {
        super(key, conditionName, conditionType, clusterName, "Reaction_ThreadDump", "dumpThreads");
    }

    /** The dump is an operation of the server's JVM MBean. */
    protected String mbeanType() {
        return "JVM";
    }
}
