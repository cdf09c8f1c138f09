package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ws.xd.admin.utils.ServerKey;

/** Runs a named custom action, on the target node and server if both are given, else on the task's server. */
public class CustomActionTask extends HealthTask {
    public CustomActionTask(ServerKey key, String conditionName, String conditionType, String actionName,
                            String targetNode, String targetServer) {
        super(key, conditionName, conditionType, null, "Reaction_Custom", "executeCustomAction", actionName);
        if (targetNode != null && !targetNode.isEmpty() && targetServer != null && !targetServer.isEmpty()) {
            setTarget(targetNode, targetServer);
        }
    }
}
