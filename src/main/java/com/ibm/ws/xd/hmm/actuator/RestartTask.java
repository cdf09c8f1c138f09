package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ws.xd.admin.utils.ServerKey;

/** Restarts the server; done when the server announces it runs again. */
public class RestartTask extends HealthTask {
    /** The server's notification that it runs (again). */
    public static final String SERVER_RUNNING = "websphere.process.running";

    /** The node group is not needed to restart one server. */
    public RestartTask(ServerKey key, String conditionName, String conditionType, String clusterName, String nodeGroupName) {
        super(key, conditionName, conditionType, clusterName, "Reaction_Restart", "restart");
    }

    protected String completionType() {
        return SERVER_RUNNING;
    }
}
