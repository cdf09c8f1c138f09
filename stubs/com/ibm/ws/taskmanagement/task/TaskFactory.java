// Stand-in for the application server's task management value factory: plain immutable
// values holding their arguments.
package com.ibm.ws.taskmanagement.task;

import java.util.Arrays;

import javax.management.ObjectName;

public final class TaskFactory {
    private TaskFactory() {
    }

    public static TaskActionPlan createTaskActionPlan(ObjectName executor, long timeoutMS,
                                                      ActionPlanStep[] steps, String additionalData) {
        return new Plan(executor, timeoutMS, steps, additionalData);
    }

    public static PlannedTask createPlannedTask(String originator, boolean persistent, TaskMessage[] messages,
                                                byte severity, TaskTargetObject[] targets, byte initialState,
                                                TaskActionPlan plan, long approvalTimeoutMS, boolean supervised) {
        return new Planned(originator, messages, severity, targets, initialState, plan, approvalTimeoutMS, supervised);
    }

    public static TaskReport createTaskReport(final String originator, boolean persistent, final Task[] tasks) {
        return new TaskReport() {
            public String getOriginatorId() {
                return originator;
            }

            public Task[] getTasks() {
                return tasks.clone();
            }
        };
    }

    public static ActionPlanStatus createActionPlanStatus(final long taskId, final String reportToken,
                                                          final TaskMessage message, final byte status) {
        return new ActionPlanStatus() {
            public long getTaskId() {
                return taskId;
            }

            public byte getStatus() {
                return status;
            }

            public String toString() {
                return "task " + taskId + " status " + status + " (" + reportToken + "): " + message;
            }
        };
    }

    public static TaskMessage createTaskMessage(final String key, final Object[] params, final String defaultMessage) {
        return new TaskMessage() {
            public String getMessageKey() {
                return key;
            }

            public Object[] getMessageParameters() {
                return params;
            }

            public String getDefaultMessage() {
                return defaultMessage;
            }

            public String toString() {
                return defaultMessage;
            }
        };
    }

    private static final class Plan implements TaskActionPlan {
        private final ObjectName executor;
        private final long timeoutMS;
        private final ActionPlanStep[] steps;
        private final String additionalData;

        Plan(ObjectName executor, long timeoutMS, ActionPlanStep[] steps, String additionalData) {
            this.executor = executor;
            this.timeoutMS = timeoutMS;
            this.steps = steps.clone();
            this.additionalData = additionalData;
        }

        public Object getAdditionalData() {
            return additionalData;
        }

        public String toString() {
            return "plan " + Arrays.asList(steps) + " by " + executor + " within " + timeoutMS + " ms for " + additionalData;
        }
    }

    private static final class Planned implements PlannedTask {
        private final String originator;
        private final TaskMessage[] messages;
        private final byte severity;
        private final TaskTargetObject[] targets;
        private final byte initialState;
        private final TaskActionPlan plan;
        private final long approvalTimeoutMS;
        private final boolean supervised;

        Planned(String originator, TaskMessage[] messages, byte severity, TaskTargetObject[] targets,
                byte initialState, TaskActionPlan plan, long approvalTimeoutMS, boolean supervised) {
            this.originator = originator;
            this.messages = messages.clone();
            this.severity = severity;
            this.targets = targets.clone();
            this.initialState = initialState;
            this.plan = plan;
            this.approvalTimeoutMS = approvalTimeoutMS;
            this.supervised = supervised;
        }

        public String getOriginatorId() {
            return originator;
        }

        public TaskActionPlan getActionPlan() {
            return plan;
        }

        public byte getInitialState() {
            return initialState;
        }

        public boolean isSupervised() {
            return supervised;
        }

        public String toString() {
            return originator + " state " + initialState + (supervised ? " supervised" : "") + " severity " + severity
                   + " on " + Arrays.asList(targets) + " " + plan + ", approve within " + approvalTimeoutMS
                   + " ms: " + Arrays.asList(messages);
        }
    }
}
