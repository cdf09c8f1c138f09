package com.ibm.ws.xd.hmm.subsystem;

import com.ibm.ws.taskmanagement.task.TaskMessage;

import java.util.List;

/**
 * A breached health condition on a server: the policy that detected it, its reactions
 * (HealthActions), whether they run supervised or automatically, and the message and
 * severity shown with the task.
 */
public class HmmSubSystem {
    public static final int SCOPE_SERVER = 2;
    public static final int REACTION_MODE_SUPERVISED = 2;
    public static final int REACTION_MODE_AUTOMATIC = 3;

    private final String name;
    private final String conditionType;
    private final int scope;
    private final int reactionMode;
    private final List<?> reactions;
    private final Object policy;
    private final TaskMessage healthMessage;
    private final byte severity;

    public HmmSubSystem(String name, String conditionType, int scope, int reactionMode, List<?> reactions,
                        Object policy, TaskMessage healthMessage, byte severity) {
        this.name = name;
        this.conditionType = conditionType;
        this.scope = scope;
        this.reactionMode = reactionMode;
        this.reactions = reactions;
        this.policy = policy;
        this.healthMessage = healthMessage;
        this.severity = severity;
    }

    public String getSubSystemName() {
        return name;
    }

    public String getConditionType() {
        return conditionType;
    }

    public int getScope() {
        return scope;
    }

    public int getReactionMode() {
        return reactionMode;
    }

    public List<?> getReactions() {
        return reactions;
    }

    public Object getPolicy() {
        return policy;
    }

    public TaskMessage getHealthMessage() {
        return healthMessage;
    }

    /** The severity of the condition at the given time. */
    public byte getCurrentSeverity(long nowMs) {
        return severity;
    }

    public String toString() {
        return name + " (" + conditionType + ")";
    }
}
