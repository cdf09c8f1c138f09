package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.taskmanagement.task.ActionPlanStep;
import com.ibm.ws.taskmanagement.task.TaskFactory;
import com.ibm.ws.taskmanagement.task.TaskMessage;
import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.hmm.controller.ControlConfig;
import com.ibm.ws.xd.hmm.customsensor.CustomHealthPolicyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * One reaction to a condition on a server: an operation of one of the server's MBeans
 * (WebSphere:type=Server,node=...,process=..., or the type mbeanType gives), invoked through
 * the admin service. The plan has one step, that operation on that MBean. Running it ends
 * completed, failed, or retry when the MBean went away since the plan was made. A task whose
 * action finishes later (completionType) stays active until the server's notification of that
 * type, then reports through ReactionManager.update; it fails if none comes within the restart timeout.
 */
public abstract class HealthTask implements Runnable, NotificationListener {

    /** Picks tasks of the work list. */
    public interface Selector {
        boolean select(HealthTask task);
    }

    private static final TraceComponent tc = Tr.register(HealthTask.class, "HealthMan",
                                                         "com.ibm.ws.xd.hmm.nls.Messages");
    private static final Timer TIMEOUTS = new Timer("HealthTask timeouts", true);

    private final ServerKey key;
    private final String conditionName;
    private final String conditionType;
    private final String clusterName;
    private final String reactionKey;
    private final String operation;
    private final Object[] params;
    private String targetNode;
    private String targetServer;

    private volatile HealthTaskState state = HealthTaskState.pending;
    private volatile long id;
    private volatile TaskMessage statusMessage;
    private final List<ActionPlanStep> steps = new ArrayList<ActionPlanStep>();
    private ObjectName target;
    private boolean invoking;
    private TimerTask timeout;

    /**
     * reactionKey names the reaction in HmmText; operation (null if there is none) is invoked
     * on the server's MBean with params.
     */
    protected HealthTask(ServerKey key, String conditionName, String conditionType, String clusterName,
                         String reactionKey, String operation, Object... params) {
        this.key = key;
        this.conditionName = conditionName;
        this.conditionType = conditionType;
        this.clusterName = clusterName;
        this.reactionKey = reactionKey;
        this.operation = operation;
        this.params = params;
        this.targetNode = key.getNodeName();
        this.targetServer = key.getServerName();
    }

    /** Runs the operation on another server than the task's own. */
    protected void setTarget(String node, String server) {
        targetNode = node;
        targetServer = server;
    }

    /** The type of the server's notification that ends the action; null: it ends when the operation returns. */
    protected String completionType() {
        return null;
    }

    /** The type of the server's MBean that runs the operation. */
    protected String mbeanType() {
        return "Server";
    }

    /** Makes the plan: the operation on the target server's MBean. Active if it could, else failed. */
    public synchronized HealthTaskState generateActionPlanSteps() {
        steps.clear();
        target = null;
        if (operation == null) {
            return finish(HealthTaskState.failed, "HMA_PlanFailed", "no such reaction");
        }
        try {
            Set<ObjectName> names = admin().queryNames(serverPattern(), null);
            if (names.isEmpty()) {
                return finish(HealthTaskState.failed, "HMA_PlanFailed", "no MBean for server " + targetNode + "/" + targetServer);
            }
            target = names.iterator().next();
        } catch (JMException e) {
            return finish(HealthTaskState.failed, "HMA_PlanFailed", e);
        }
        final String step = operation + " on " + target;
        steps.add(new ActionPlanStep() {
            public String toString() {
                return step;
            }
        });
        state = HealthTaskState.active;
        return state;
    }

    private ObjectName serverPattern() throws JMException {
        return new ObjectName("WebSphere:*,type=" + mbeanType() + ",node=" + targetNode + ",process=" + targetServer);
    }

    private static AdminService admin() {
        return AdminServiceFactory.getAdminService();
    }

    /** True if there is a plan and its MBean is still there. */
    public synchronized boolean checkActionPlanSteps() {
        return target != null && !admin().queryNames(target, null).isEmpty();
    }

    public synchronized List<ActionPlanStep> getActionPlanSteps() {
        return Collections.unmodifiableList(new ArrayList<ActionPlanStep>(steps));
    }

    /** Performs the planned operation. */
    public void run() {
        String completion = completionType();
        HealthTaskState outcome = null;
        String messageKey = null;
        Exception reason = null;
        synchronized (this) {
            invoking = true;
        }
        try {
            if (completion != null) {
                NotificationFilterSupport filter = new NotificationFilterSupport();
                filter.enableType(completion);
                admin().addNotificationListenerExtended(target, this, filter, null);
            }
            String[] signature = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                signature[i] = params[i].getClass().getName();
            }
            admin().invoke(target, operation, params, signature);
        } catch (InstanceNotFoundException e) {
            outcome = HealthTaskState.retry;
            messageKey = "HMA_ActionRetry";
            reason = e;
        } catch (Exception e) {
            outcome = HealthTaskState.failed;
            messageKey = "HMA_ActionFailed";
            reason = e;
        }
        synchronized (this) {
            invoking = false;
            if (state != HealthTaskState.active) {
                return; // the server announced the end while the operation ran
            }
            if (outcome != null) {
                finish(outcome, messageKey, reason);
                stopListening();
            } else if (completion == null) {
                finish(HealthTaskState.completed, "HMA_ActionCompleted", null);
            } else {
                timeout = new TimerTask() {
                    public void run() {
                        finishLater(HealthTaskState.failed, "HMA_ActionFailed", "no end within the restart timeout");
                    }
                };
                TIMEOUTS.schedule(timeout, ControlConfig.getInstance().getRestartTimeoutMS());
            }
        }
    }

    /** The server announced the end of the action. */
    public void handleNotification(Notification notification, Object handback) {
        finishLater(HealthTaskState.completed, "HMA_ActionCompleted", null);
    }

    private void finishLater(HealthTaskState outcome, String messageKey, Object reason) {
        synchronized (this) {
            if (state != HealthTaskState.active) {
                return;
            }
            finish(outcome, messageKey, reason);
            stopListening();
            if (invoking) {
                return; // run() has not returned yet: the worker reports it
            }
        }
        ReactionManager.getInstance().update(this);
    }

    private void stopListening() {
        if (timeout != null) {
            timeout.cancel();
        }
        if (completionType() != null && target != null) {
            try {
                admin().removeNotificationListener(target, this);
            } catch (JMException e) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "stopListening: " + e);
                }
            }
        }
    }

    private HealthTaskState finish(HealthTaskState outcome, String messageKey, Object reason) {
        String reaction = CustomHealthPolicyUtils.textNls.getString(reactionKey);
        setStatusMessage(messageKey, new Object[] { reaction, targetNode + "/" + targetServer, conditionName, reason });
        state = outcome;
        return outcome;
    }

    public void setStatusMessage(String messageKey, Object[] messageParams) {
        String text = CustomHealthPolicyUtils.exceptionNls.getFormattedMessage(messageKey, messageParams, messageKey);
        statusMessage = TaskFactory.createTaskMessage(messageKey, messageParams, text);
    }

    public TaskMessage getStatusMessage() {
        return statusMessage;
    }

    public HealthTaskState getState() {
        return state;
    }

    public void setState(HealthTaskState state) {
        this.state = state;
    }

    /** The task management task id, 0 until submitted. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ServerKey getKey() {
        return key;
    }

    public String getConditionName() {
        return conditionName;
    }

    public String getClusterName() {
        return clusterName;
    }

    /** Identifies the task in the action plan statuses. */
    public String getReportToken() {
        return key + "/" + conditionName + "/" + getClass().getSimpleName();
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + key + " " + conditionName + " (" + conditionType + ") " + state + " id " + id + "]";
    }
}
