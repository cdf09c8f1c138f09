/*
 * Runs one daemon worker thread that takes health remediation tasks from a DependencyGraph
 * work-list, executes them, and reports each outcome to the server's health status and to the task
 * management service. dispatch turns each condition's configured health actions into HealthTask
 * objects. In automatic mode it queues them as pending. In any other mode it first submits their
 * action plan steps as one planned task through doSupervise, and queues them only if that
 * submission succeeds. The worker loop in run executes tasks whose plans come out active, and
 * hands completed and failed tasks to reactionCallback. The task management side calls back
 * through actionCallback to approve tasks, and its JMX notifications cancel tasks by id. The
 * work-list, status sender and thread are static fields set once by the private constructor, and
 * destroyReactionManager ends the loop by setting a flag and clearing the work-list.
 */
package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.models.config.healthpolicy.AgeCondition;
import com.ibm.websphere.models.config.healthpolicy.CustomHealthAction;
import com.ibm.websphere.models.config.healthpolicy.HealthAction;
import com.ibm.websphere.models.config.healthpolicy.MemoryCondition;
import com.ibm.websphere.models.config.healthpolicy.MemoryLeakAlgorithm;
import com.ibm.websphere.models.config.healthpolicy.ResponseCondition;
import com.ibm.websphere.models.config.healthpolicy.StormDrainCondition;
import com.ibm.websphere.models.config.healthpolicy.StuckRequestCondition;
import com.ibm.websphere.models.config.healthpolicy.WorkloadCondition;
import com.ibm.ws.management.discovery.ServerInfo;
import com.ibm.ws.taskmanagement.exceptions.TaskManagementSubmissionFailedException;
import com.ibm.ws.taskmanagement.proxy.TaskManagementServiceProxy;
import com.ibm.ws.taskmanagement.proxy.TaskManagementServiceProxyFactory;
import com.ibm.ws.taskmanagement.task.ActionPlanStatus;
import com.ibm.ws.taskmanagement.task.ActionPlanStep;
import com.ibm.ws.taskmanagement.task.PlannedTask;
import com.ibm.ws.taskmanagement.task.TargetObjectMonitor;
import com.ibm.ws.taskmanagement.task.Task;
import com.ibm.ws.taskmanagement.task.TaskActionPlan;
import com.ibm.ws.taskmanagement.task.TaskFactory;
import com.ibm.ws.taskmanagement.task.TaskMessage;
import com.ibm.ws.taskmanagement.task.TaskReport;
import com.ibm.ws.taskmanagement.task.TaskTargetObject;
import com.ibm.ws.taskmanagement.util.TaskHelper;
import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.hmm.controller.ControlConfig;
import com.ibm.ws.xd.hmm.controller.ServerInstance;
import com.ibm.ws.xd.hmm.controller.TopologyManager;
import com.ibm.ws.xd.hmm.info.HealthStatusImpl;
import com.ibm.ws.xd.hmm.info.StatusSender;
import com.ibm.ws.xd.hmm.subsystem.HmmSubSystem;
import com.ibm.ws.xd.util.SecurityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The ReactionManager Singleton handles the remediations for servers.
 * Each remediation for a particular server has its own associated HealthTask
 * and these HealthTasks
 * are coordinated via a work-list, the "DependencyGraph". The ReactionManager
 * tracks the state of
 * this work-list - which HealthTasks are active, failed, completed - in order
 * to reflect this in the
 * server's HealthStatus.
 * 
 */

public final class ReactionManager implements Runnable, NotificationListener {

    // =================================================================================
    // Private static constants
    // =================================================================================
    private static final TraceComponent tc = Tr.register(ReactionManager.class, "HealthMan",
                                                         "com.ibm.ws.xd.hmm.nls.Messages");

    /**
     * JMX name pattern for the task management MBean, with a wildcard. queryNames can therefore
     * return several names, and every caller here uses only the first one from the iterator.
     */
    private String tmName = "WebSphere:*,type=TaskManagement,process=dmgr";

    /** A String constant for this class name. */
    private final static String thisClassName = "ReactionManager";

    //Filter bad reactions
    private static ReactionFilter reactionFilter = new ReactionFilter();

    /** Singleton instance */
    private static ReactionManager instance = new ReactionManager();

    //Indicates the destroy method has been called
    private boolean destroyInProgress = false;

    //Indicates the destroy() call has completed cleanly
    private boolean destroyComplete = false;

    //I/O managers
    private static DependencyGraph workList;
    /**
     * Created and started by the constructor. Its run loop is the only consumer of workList.get()
     * in this class.
     */
    private static Thread worker;
    /**
     * Publishes a server's HealthStatus after actionCallback and reactionCallback recompute its
     * in-progress condition count. It also clears the status of servers that are no longer found.
     */
    private static StatusSender hs;

    //Executor MBean name
    private final static String executorOName = "WebSphere:*,type=HmmControllerMBean";

    //Task Management Notification enabelement
    private boolean taskManagementNotificationsEnabled = false;

    // =================================================================================
    // Private constructor
    // =================================================================================

    private ReactionManager() {
        // The static instance field is initialised at class load, so this body runs once. It
        // assigns the static workList, hs and worker fields that every other method relies on.
        super();

        //create the dependency graph, the status sender and start the worker thread
        workList = new DependencyGraph();
        hs = new StatusSender();
        // The thread is created and started only after the work-list exists, so run() never sees a
        // null workList.
        worker = new Thread(this);
        // Must precede start(), which would otherwise throw IllegalThreadStateException. As a
        // daemon, the worker does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    // =================================================================================
    // Public methods
    // =================================================================================

    // ---------------------------------------------------------------------------------
    // Get the singleton instance of this class.
    // ---------------------------------------------------------------------------------

    public static ReactionManager getInstance() {
        // Class initialisation has already run the constructor, so every caller gets the same
        // object and the same worker thread without locking.
        return instance;
    }

    /**
     * Reports whether destroyReactionManager has begun. Nothing in this class resets the flag to
     * false.
     */
    protected boolean isDestroyInProgress() {
        return this.destroyInProgress;
    }

    // ---------------------------------------------------------------------------------
    // This is the destroy() method. Used at controller shutdown.
    // ---------------------------------------------------------------------------------
    public void destroyReactionManager() {
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, thisClassName + ".destroyReactionManager()");
        }
        // The flag is set before the work-list is cleared. The worker loop tests it right after
        // workList.get() returns, so it leaves instead of taking another item.
        this.destroyInProgress = true;
        this.clear();
        //wait up to three seconds to see if the ReactionManager loop has ended
        long waitTill = System.currentTimeMillis() + 3000;
        // Polls every 5 ms for up to 3000 ms. If the worker has not set destroyComplete by then,
        // the method returns anyway and the exit trace records false.
        while ((waitTill - System.currentTimeMillis()) > 0) {
            try {
                // An interrupt is swallowed and the wait continues until the deadline or
                // completion.
                Thread.sleep(5);
            } catch (InterruptedException ie) {
                //ignore
            }
            // Only run() sets destroyComplete, and only when it leaves its loop because of the
            // destroy flag.
            if (this.destroyComplete) {
                break;
            }
        }
        if (tc.isEntryEnabled()) {
            Tr.exit(tc, thisClassName + ".destroyReactionManager() destroyComplete=" + destroyComplete);
        }
    }

    // ---------------------------------------------------------------------------------
    // Dispatch the health task, putting it on the work-list. The subsequent
    // progress, success or failure is reported through reactionCallback
    // ---------------------------------------------------------------------------------

    public void dispatch(ServerInstance si, List subsystems, int newState) {

        // Builds at most one task per action type across all given conditions, except that custom
        // actions each get their own task. Automatic mode queues the tasks as pending. Every other
        // newState value goes through supervised submission first.
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "dispatch", new Object[] { si.getKey(), subsystems, new Integer(newState) });
        }

        HealthTask task = null;
        // Tasks collected in this call. They are queued together at the end, or not at all.
        List tasks = new ArrayList();
        // Names of action types already turned into tasks during this call. Because the list spans
        // every subsystem, a restart configured on two conditions produces only the first
        // condition's restart task.
        List actions = new ArrayList();

        //Remove conflicting reactions
        reactionFilter.filter(si, subsystems, newState);

        // turn each subsystem into an appropriate health task for execution
        Iterator i = subsystems.iterator();
        // The same subsystems list is first passed to reactionFilter.filter, then iterated here,
        // and later handed in full to doSupervise.
        for (; i.hasNext();) {
            HmmSubSystem hmmSubSystem = (HmmSubSystem) i.next();
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "dispatch: looking at condition/subsystem " + hmmSubSystem);
            }
            String clusterName = null;
            String nodeGroupName = null;
            // A subsystem scope of 1 leaves the cluster and node group null, so the thread dump
            // and heap dump tasks built below get a null cluster. Any other scope copies both from
            // the server instance. Restart tasks ignore these locals and always take the server's
            // own values.
            if (hmmSubSystem.getScope() == 1) {
                clusterName = null;
                nodeGroupName = null;
            } else {
                clusterName = si.getClusterName();
                nodeGroupName = si.getNodeGroupName();
            }

            //See what reactions we have
            List reactions = hmmSubSystem.getReactions();
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "dispatch: reactions list is " + reactions);
            }
            // Each HealthAction names its action type by a numeric value and a name. The branches
            // below map the value to a task class.
            for (Iterator j = reactions.iterator(); j.hasNext();) {
                HealthAction ha = (HealthAction) j.next();
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc,
                             "dispatch: health action " + ha + " type " + ha.getActionType().getName()
                                             + " value " + ha.getActionType().getValue());
                }
                // A repeated action type name is skipped unless its value is 5 (custom), since
                // each custom action carries its own name and target. Example: reactions restart,
                // restart, custom A, custom B give three tasks: one restart and two custom.
                if (actions.contains(ha.getActionType().getName()) && ha.getActionType().getValue() != 5) {
                    continue;
                } else {
                    // The name is recorded even for custom actions. That has no effect on them,
                    // because the skip test above exempts value 5.
                    actions.add(ha.getActionType().getName());

                    // look at the built in reactions' value and create the appropriate task
                    // restart, thread dump, heap dump, custom action, maintenance mode

                    if (ha.getActionType().getValue() == 0)
                    //Restart
                    {
                        // The restart task always gets the server's cluster and node group,
                        // whatever the subsystem scope.
                        task = new RestartTask(si.getKey(), hmmSubSystem.getSubSystemName(),
                                               hmmSubSystem.getConditionType(), si.getClusterName(),
                                               si.getNodeGroupName());
                    } else if (ha.getActionType().getValue() == 1)
                    //Thread dump
                    {
                        task = new ThreadDumpTask(si.getKey(), hmmSubSystem.getSubSystemName(),
                                                  hmmSubSystem.getConditionType(), clusterName);
                    } else if (ha.getActionType().getValue() == 2)
                    //Heap Dump
                    {
                        task = new HeapDumpTask(si.getKey(), hmmSubSystem.getSubSystemName(),
                                                hmmSubSystem.getConditionType(), clusterName);
                    } else if (ha.getActionType().getValue() == 5)
                    //Custom action
                    {
                        // A value of 5 is cast to CustomHealthAction, and that action's name,
                        // target node and target server are passed to the task.
                        CustomHealthAction cha = (CustomHealthAction) ha;
                        task = new CustomActionTask(si.getKey(), hmmSubSystem.getSubSystemName(),
                                                    hmmSubSystem.getConditionType(), cha.getActionName(), cha.getTargetNode(), cha.getTargetServer());
                    } else if ((ha.getActionType().getValue() == 3) ||
                               ha.getActionType().getValue() == 6 || (ha.getActionType().getValue() == 7)
                               || (ha.getActionType().getValue() == 4)) {
                        // Values 3, 4, 6 and 7 all build a MaintenanceModeTask, which receives the
                        // raw value as its last argument.
                        task = new MaintenanceModeTask(si.getKey(), hmmSubSystem.getSubSystemName(), hmmSubSystem.getConditionType(),
                                                       ha.getActionType().getValue());
                    }

                    // Automatic mode generates no action plan and contacts no task management
                    // service here. The worker loop generates the plan when it takes the task.
                    if (newState == HmmSubSystem.REACTION_MODE_AUTOMATIC) // We are checking the state and as it is not yet known it needs to be pending.
                    {
                        // Pending is one of the in-progress states that
                        // InProgressTaskTargetSelector and InProgressConditionSelector look for.
                        task.setState(HealthTaskState.pending);
                        // A zero result from query means no active, retry or pending task of the
                        // same class exists for this server and cluster. Otherwise the new task is
                        // dropped, so repeated dispatches do not stack duplicates.
                        if (workList.query(new InProgressTaskTargetSelector(task.getClass(),
                                                                            task.getKey(),
                                                                            task.getClusterName())) == 0) {
                            tasks.add(task);
                        }
                        // Skips the supervised branch below, so automatic tasks are never moved to
                        // the approve state here.
                        continue;
                    }
                    // if we can process the task, execute it
                    if (!task.generateActionPlanSteps().equals(HealthTaskState.failed))
                    {
                        // if we don't already have an active task of
                        // the right type for the right server,
                        if (workList.query(new SupervisedSelector(task.getClass(),
                                                                  task.getKey(),
                                                                  task.getClusterName(),
                                                                  task.getConditionName())) == 0) {
                            // cancel any pending tasks
                            workList.cancel(new ApproveTaskTargetSelector(task.getClass(),
                                                                          task.getKey(),
                                                                          task.getClusterName()));
                            // and send this one along to the submitter
                            task.setState(HealthTaskState.approve);
                            // This point is reached only when plan generation did not return
                            // failed and SupervisedSelector found nothing. The cancel just before
                            // it removes approve-state tasks of this type for the same server and
                            // cluster. An approve-state task for this same condition would already
                            // have blocked this path, so in practice the cancel hits other
                            // conditions' waiting tasks, and the new one takes their place.
                            tasks.add(task);
                        }
                    } else {
                        // the plan could not be generated, so log it as an error.
                        Tr.error(tc,
                                 task.getStatusMessage().getMessageKey(),
                                 task.getStatusMessage().getMessageParameters());
                    }
                }
            }
        }
        if (tc.isDebugEnabled()) {
            Tr.debug(tc, tasks.size() + " tasks");
        }
        // if we generated any tasks, place them on the work-list and
        // depending on the state, submit them to task management first
        if (tasks.size() > 0) {
            // Automatic tasks go straight onto the work-list. Other tasks are queued only when
            // doSupervise returns true; otherwise they are dropped and nothing from this call is
            // queued.
            if (newState == HmmSubSystem.REACTION_MODE_AUTOMATIC) {
                workList.add(tasks); //Avoids Supervised logic and calls Get which will process Active tasks.
            } else {
                // doSupervise receives every condition passed in, including those that produced no
                // task. The submitted target therefore carries a monitor and a health message for
                // each of them.
                if (doSupervise(si, subsystems, tasks, HmmSubSystem.REACTION_MODE_SUPERVISED)) {
                    workList.add(tasks);
                }
            }
        }
        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "dispatch");
        }
    }

    // ---------------------------------------------------------------------------------
    // Dispatch one or more HealthTask objects into the DependencyGraph work-list.
    // ---------------------------------------------------------------------------------

    public void dispatch(java.util.List tasks) {
        // Adds already-built tasks with no filtering, no duplicate check and no task management
        // submission. The states the tasks already carry decide how the worker loop treats them.
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "dispatch", tasks);
        }
        workList.add(tasks);
        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "dispatch");
        }
    }

    // ---------------------------------------------------------------------------------
    // Clear the work-list - cancel any pending actions of any type.
    // ---------------------------------------------------------------------------------

    public void clear() {
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "clear");
        }
        // destroyReactionManager also calls this, after setting its flag, to empty the queue at
        // shutdown.
        workList.clear();
        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "clear");
        }
    }

    // ---------------------------------------------------------------------------------
    // Clear a specific condition for a specific server and cancel the server's tasks
    // with the task management service.
    // ---------------------------------------------------------------------------------

    public void clear(ServerKey si, String condition) {
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "clear", new Object[] { si, condition });
        }
        // ConditionSelector matches only approve, retry and pending tasks. A task that is
        // currently active for this condition stays on the work-list.
        workList.cancel(new ConditionSelector(si, condition));
        SubmitterIdentifier id = new SubmitterIdentifier(si);
        // The submitter id is per server, so this empty report goes out under the same id that
        // covers all of the server's planned tasks, not just this condition's.
        cancelTask(si.getNodeName(), si.getServerName(), id.toString());
        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "clear");
        }
    }

    // ---------------------------------------------------------------------------------
    // Main loop - wait for an action and process it. The method "get" will block (wait)
    // on the DependencyGraph work-list until there is something to work on.
    // ---------------------------------------------------------------------------------

    public void run() {
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "run");
        }

        // Local to the worker thread. Once both cleanup and registration have succeeded, the loop
        // stops retrying them.
        boolean enabledTaskManagementNotifications = false;

        // Credentials are pushed once on the worker thread, before any admin or task management
        // call it makes.
        SecurityHelper.pushServerCredentials();

        // A false result is only traced, and the loop starts regardless.
        if (!AdminUtils.enableDmgrNotifications(this)) {
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "WARNING: DMGR NOTIFICATION NOT ENABLED");
            }
        }

        while (!destroyInProgress) {
            // Retried on every loop pass until both calls succeed in the same pass. Because of the
            // short-circuit &&, registration is attempted only after the task list expiry
            // succeeds.
            if (!enabledTaskManagementNotifications) {

                if (tc.isDebugEnabled())
                    Tr.debug(tc, "Attemping to clean taskList and enabled TM notifications");
                if (expireTaskManagmentPanelTaskList() && enableTaskManagementNotifications()) {
                    enabledTaskManagementNotifications = true;
                }
            }
            // get blocks until there is something to work on, and it can return null. A null
            // result just starts the next pass.
            HealthTask task = workList.get();
            // Checked after get returns, so a wakeup caused by shutdown exits without touching the
            // returned task.
            if (destroyInProgress) {
                break;
            }
            if (task == null) {
                continue;
            }
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "Got work item: " + task, workList);
            }

            // find the current server state, condition, and task
            ServerKey key = task.getKey();
            // The server is looked up again at execution time because it may have left the
            // topology since dispatch. A stale task is removed without any callback or status
            // update.
            ServerInstance si = TopologyManager.getInstance().findServerInstance(key);
            if (si == null) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "No server instance found for " + key + ", removing item ");
                }
                // this server is no longer in our mbean tree, skip it
                workList.remove(task);
                continue;
            }

            //check if the condition is still in the server
            HmmSubSystem hmmSubSystem = si.getCondition(task.getConditionName());
            // The same applies to a condition removed from the server after the task was queued.
            if (hmmSubSystem == null) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "No condition " + task.getConditionName() + " found for " + key + ", removing item ");
                }
                // condition has been removed for this server, skip it
                workList.remove(task);
                continue;
            }

            //if the task is active, run it according to the reaction mode
            if (task.generateActionPlanSteps().equals(HealthTaskState.active)) {
                // Only a task whose plan generation returns active is executed here. Tasks in any
                // other state fall through to the state checks below.
                List someList = new ArrayList();
                someList.add(hmmSubSystem);
                // In automatic mode, the single task is first submitted to task management with
                // only this condition as its monitor. It then runs even if that submission
                // returned false.
                if (hmmSubSystem.getReactionMode() == HmmSubSystem.REACTION_MODE_AUTOMATIC) {
                    List taskList = new ArrayList();
                    taskList.add(task);
                    doSupervise(si, someList, taskList, HmmSubSystem.REACTION_MODE_AUTOMATIC);
                    task.run();
                } else if (hmmSubSystem.getReactionMode() == HmmSubSystem.REACTION_MODE_SUPERVISED) {
                    // Supervised tasks already have steps that were approved through task
                    // management. They are rechecked, and a failed check marks the task failed
                    // with HMA_PlanInvalid instead of running it.
                    if (task.checkActionPlanSteps()) {
                        task.run();
                    } else {
                        task.setStatusMessage("HMA_PlanInvalid", new Object[] { key.toString(), task.getConditionName() });
                        task.setState(HealthTaskState.failed);
                    }
                }
            }

            // Completed and failed tasks are logged, removed and reported. Retry tasks are handed
            // back through modify. Any other state is left on the work-list as it is.
            if (task.getState().equals(HealthTaskState.completed)) {
                Tr.info(tc, task.getStatusMessage().getMessageKey(), task.getStatusMessage().getMessageParameters());
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "completed item " + task);
                }
                // The task is removed before reactionCallback, because that callback queries the
                // work-list for in-progress conditions and ids. Removing it first keeps the
                // finished task out of those counts.
                workList.remove(task);
                reactionCallback(key, task);
            } else if (task.getState().equals(HealthTaskState.failed)) {
                Tr.error(tc, task.getStatusMessage().getMessageKey(), task.getStatusMessage().getMessageParameters());
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "failed item " + task);
                }
                workList.remove(task);
                reactionCallback(key, task);
            } else if (task.getState().equals(HealthTaskState.retry)) {
                // we got an unexpected but non-fatal error,
                // leave this in the dependency graph
                // for a while

                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "retrying item " + task);
                }

                // Retry keeps the task in the graph. How long before get returns it again depends
                // on DependencyGraph.modify.
                workList.modify(task);

            }
        }

        // destroyComplete is set only when the destroy flag caused the exit, which releases the
        // wait loop in destroyReactionManager.
        if (destroyInProgress) {
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "ReactionManager loop has ended due to destroy command.");
            }
            this.destroyComplete = true;
        } else {
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "ReactionManager loop has ended for an unknown reason.");
            }
        }
    }

    // ---------------------------------------------------------------------------------
    // Update the Reaction Manager with the current task state
    // ---------------------------------------------------------------------------------

    public void update(HealthTask task) {
        // Lets a caller report a task's final state outside the worker loop. It does the same
        // logging, removal and reactionCallback as run for completed and failed tasks, and ignores
        // every other state.
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "update", task);
        }

        if (task.getState().equals(HealthTaskState.completed)) {
            Tr.info(tc, task.getStatusMessage().getMessageKey(), task.getStatusMessage().getMessageParameters());
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "completed item " + task);
            }
            // As in run, the task is removed before the callback so it is not counted as in
            // progress.
            workList.remove(task);
            reactionCallback(task.getKey(), task);
        } else if (task.getState().equals(HealthTaskState.failed)) {
            Tr.error(tc, task.getStatusMessage().getMessageKey(), task.getStatusMessage().getMessageParameters());
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "failed item " + task);
            }
            workList.remove(task);
            reactionCallback(task.getKey(), task);
        }

        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "update");
        }

    }

    // =================================================================================
    // Private methods for the Supervised mode of reaction. It is from here that tasks
    // are submitted to the task management service
    // =================================================================================

    // ---------------------------------------------------------------------------------
    // Submit the action plan steps of the health tasks as a single planned task
    // targeting the server, with one monitor per condition.
    // ---------------------------------------------------------------------------------

    private boolean doSupervise(ServerInstance si, List subSystems, List tasks, int action) {
        // Builds one server target with a monitor slot per condition and the highest severity
        // among them. It joins the action plan steps of all tasks into one plan, submits that plan
        // as a single planned task, and gives every task the returned id. Returns true only when
        // the report was accepted.
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "doSupervise", new Object[] { si.getKey(), subSystems, tasks, new Integer(action) });
        }

        boolean submitted = false;
        ServerKey key = si.getKey();
        String serverName = key.getServerName();
        String nodeName = key.getNodeName();
        TaskTargetObject task = null;
        // Sized to the number of conditions. The tom and tm arrays stay index-aligned with the
        // subSystems iteration.
        TargetObjectMonitor tom[] = new TargetObjectMonitor[subSystems.size()];

        TaskMessage tm[] = new TaskMessage[subSystems.size()];
        StringBuffer info = new StringBuffer();
        // Severity starts at 10 and only rises, ending as the maximum of 10 and every condition's
        // current severity. Example: severities 5 and 40 give 40, while 5 and 8 give 10.
        byte severity = 10;
        // Captured once, so every condition's severity is computed for the same instant.
        long now = System.currentTimeMillis();
        int i = 0;
        // True only when the caller passes REACTION_MODE_AUTOMATIC, as the worker loop does.
        // dispatch passes REACTION_MODE_SUPERVISED, which makes it false.
        boolean supervised = action == HmmSubSystem.REACTION_MODE_AUTOMATIC;
        for (Iterator j = subSystems.iterator(); j.hasNext();) {
            HmmSubSystem hmmSubSystem = (HmmSubSystem) j.next();
            tm[i] = hmmSubSystem.getHealthMessage();
            if (tc.isDebugEnabled()) {
                Tr.debug(tc,
                         "doSupervised: adding message with msg key "
                                         + tm[i].getMessageKey()
                                         + " default message " + tm[i].getDefaultMessage());
            }
            byte s = hmmSubSystem.getCurrentSeverity(now);
            if (severity < s) {
                severity = s;
            }
            // The monitor depends on the policy type. Memory and memory-leak policies get a
            // used-memory monitor. Response, stuck-request and storm-drain policies get a
            // response-time monitor. Age and workload policies get their own monitors.
            if ((hmmSubSystem.getPolicy() instanceof MemoryCondition) ||
                (hmmSubSystem.getPolicy() instanceof MemoryLeakAlgorithm)) {
                tom[i++] = TaskHelper.createProcessUsedMemoryTargetMonitor();
            } else if ((hmmSubSystem.getPolicy() instanceof ResponseCondition) ||
                       (hmmSubSystem.getPolicy() instanceof StuckRequestCondition) ||
                       (hmmSubSystem.getPolicy() instanceof StormDrainCondition)) {
                tom[i++] = TaskHelper.createApplicationResponseTimeTargetMonitor();
            } else if (hmmSubSystem.getPolicy() instanceof AgeCondition) {
                tom[i++] = TaskHelper.createProcessAgeMonitor();
            } else if (hmmSubSystem.getPolicy() instanceof WorkloadCondition) {
                tom[i++] = TaskHelper.createProcessWorkMonitor();
            } else {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "Unknown condition: " + hmmSubSystem.getPolicy().toString());
                }
                // i still advances, so the next condition's monitor lands at its own index. The
                // unknown condition's slot keeps the null the array started with.
                ++i; //unknown condition, leave its monitor slot empty
            }

            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "  adding condition: " + hmmSubSystem.getPolicy().toString());
            }

        }

        // One target object describes the whole server. Its severity is the maximum computed
        // above.
        task = TaskHelper.createServerTargetObject(serverName, nodeName, severity, tom);

        // If no task contributed any steps, nothing is submitted and the method returns false.
        List plan = new ArrayList();
        for (Iterator j = tasks.iterator(); j.hasNext();) {
            HealthTask t = (HealthTask) j.next();
            plan.addAll(t.getActionPlanSteps());
        }

        if (plan.size() > 0) {
            // The plan's additional data is the SupervisedToken string, which actionCallback
            // parses back into the server key. Worked timeout: a restart timeout of 300000 ms
            // gives the plan 600000 ms.
            try {

                // the action plan is given twice the restart timeout
                TaskActionPlan tap = TaskFactory.createTaskActionPlan(
                                                                      new ObjectName(executorOName),
                                                                      2L * ControlConfig.getInstance().getRestartTimeoutMS(),
                                                                      (ActionPlanStep[]) plan.toArray(new ActionPlanStep[] {}),
                                                                      new SupervisedToken(si.getKey()).toString());

                // A per-server submitter id, the same one that cancelTask and
                // expireTaskManagmentPanelTaskList use to address this server's tasks.
                String submitter = new SubmitterIdentifier(key).toString();

                int initialState;
                // Calls from the worker loop (supervised true) use initial state 3 and pass true
                // as the final argument. Calls from dispatch use 2 and false.
                if (supervised) {
                    initialState = 3;
                } else {
                    initialState = 2;
                }

                PlannedTask mytask = TaskFactory.createPlannedTask(submitter,
                                                                   false,
                                                                   tm,
                                                                   severity,
                                                                   new TaskTargetObject[] { task },
                                                                   (byte) initialState,
                                                                   tap,
                                                                   ControlConfig.getInstance().getApprovalTimeOutMS(),
                                                                   supervised);

                // A report holding one planned task. The first returned id is copied to every
                // health task in the batch, so IdSelector and InProgressIdSelector later treat
                // them as one plan.
                TaskReport tr = TaskFactory.createTaskReport(submitter, false, new Task[] { mytask });
                long[] taskIds = TaskManagementServiceProxyFactory.getProxy().submitTaskReport(tr);
                for (Iterator k = tasks.iterator(); k.hasNext();) {
                    HealthTask t = (HealthTask) k.next();
                    t.setId(taskIds[0]);
                }
                submitted = true;
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, " task submitted, id =" + taskIds[0]);
                }
            } catch (MalformedObjectNameException mone) {
                // A malformed executor name is logged as an error, while a rejected submission is
                // only traced. In both cases submitted stays false, and dispatch then queues none
                // of the tasks.
                Tr.error(tc, "HMM_GENLERR", new Object[] { executorOName, mone });
            } catch (TaskManagementSubmissionFailedException tmsfe) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, tmsfe.toString());
                }
            }
        }

        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "doSupervise", new Boolean(submitted));
        }
        return submitted;
    }

    // ---------------------------------------------------------------------------------
    // Approve a health task on behalf of the task management service
    // ---------------------------------------------------------------------------------

    public void actionCallback(TaskActionPlan plan, long state, long id) {
        // Called with a plan built by doSupervise. The server key is recovered from the plan's
        // additional data, which doSupervise set to the SupervisedToken string.
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "actionCallback", new Object[] { plan, new Long(state), new Long(id) });
        }

        // The token string is split on '/' and must have at least three parts. With fewer,
        // StringTokenizer.nextToken throws NoSuchElementException before any work-list change.
        ServerKey key = new SupervisedToken((String) plan.getAdditionalData()).getKey();
        ServerInstance si = TopologyManager.getInstance().findServerInstance(key);
        // For an unknown server, every work-list task carrying this id is cancelled and no status
        // is sent.
        if (si == null) {
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "server state not found for " + key);
            }
            workList.cancel(new IdSelector(id));
            return;
        } else {
            //approve the requested task
            workList.approve(id, state);

            //get the current state for the server and add conditions that are in progress
            HealthStatusImpl status = si.getHealthStatus();
            // InProgressConditionSelector selects at most one task per condition name, so the
            // count reflects distinct conditions. Example: two pending tasks for one condition
            // plus one active task for another give 2.
            if (status != null) {
                status.setConditionsInProgress(workList.query(new InProgressConditionSelector(key)));
                hs.sendStatus(status);
            }
        }

        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "actionCallback", this);
        }
    }

    // ---------------------------------------------------------------------------------
    // Put a health task in the completed or failed state
    // ---------------------------------------------------------------------------------

    private void reactionCallback(ServerKey key, HealthTask task) {

        // Runs after a task has left the work-list. It first refreshes the server's health status,
        // then reports the outcome of the task's plan to task management.
        String node = key.getNodeName();
        String server = key.getServerName();

        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "reactionCallback: " + key + " " + task);
        }

        //get the current server state and update if necessary
        ServerInstance si = TopologyManager.getInstance().findServerInstance(key);
        // A server no longer in the topology has its published status cleared, and nothing is sent
        // to task management.
        if (si == null) {
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "server state not found for " + key);
            }
            hs.clearStatus(key);
            return;
        } else {
            HealthStatusImpl status = si.getHealthStatus();
            if (status != null) {
                status.setConditionsInProgress(workList.query(new InProgressConditionSelector(key)));
                hs.sendStatus(status);
            }
        }

        // submit a status if necessary
        TaskManagementServiceProxy tmService = TaskManagementServiceProxyFactory.getProxy();

        ActionPlanStatus status = null;
        // For a failed task with a positive id, a status with severity byte 10 is built, and every
        // remaining work-list task sharing that id is cancelled, so the rest of the same plan
        // stops. A task without a positive id is neither reported nor cancelled.
        if (task.getState().equals(HealthTaskState.failed)) {
            //if task has not been cancelled, cancel it now
            if (task.getId() > 0L) {
                status = TaskFactory.createActionPlanStatus(task.getId(),
                                                            task.getReportToken(),
                                                            task.getStatusMessage(),
                                                            (byte) 10);
                workList.cancel(new IdSelector(task.getId()));
            }
        } else if (workList.query(new InProgressIdSelector(task.getId())) == 0) {
            if (task.getState().equals(HealthTaskState.completed)) {
                status = TaskFactory.createActionPlanStatus(task.getId(),
                                                            task.getReportToken(),
                                                            task.getStatusMessage(),
                                                            (byte) 30);
            } else {
                // Reached when no task of the plan remains in progress but this task is neither
                // completed nor failed. It is only traced.
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "bad server server state for item " + task);
                }
            }
        }
        // A failed submission is only traced. The health task is already off the work-list either
        // way.
        if (status != null) {
            try {
                tmService.submitTaskActionPlanStatus(status);
            } catch (TaskManagementSubmissionFailedException tmsfe) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "submitTaskActionPlanStatus failed");
                }
            }
        }

        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "reactionCallback");
        }
    }

    // ---------------------------------------------------------------------------------
    // Cancel the tasks of a submitter with the task management service by
    // submitting an empty task report
    // ---------------------------------------------------------------------------------

    private void cancelTask(String nodeName, String serverName, String id) {
        // nodeName and serverName appear only in the trace. The submitter id in the report alone
        // decides which tasks are affected.
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "cancelTask", new Object[] { nodeName, serverName, id });
        }

        // A report with no tasks under the given submitter id. Submitting it is how this class
        // withdraws a server's tasks.
        TaskReport tr = TaskFactory.createTaskReport(id, false, new Task[] {});

        TaskManagementServiceProxy tmService = TaskManagementServiceProxyFactory.getProxy();

        try {
            tmService.submitTaskReport(tr);
        } catch (TaskManagementSubmissionFailedException tmsfe) {
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "submitTaskReport for cancel failed");
            }
        }

        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "cancelTask");
        }
    }

    // =================================================================================
    // TaskState notifications from the task management service
    // =================================================================================
    private synchronized boolean enableTaskManagementNotifications() {

        // synchronized because the worker loop and handleNotification both call it. Once the field
        // is true it returns at once, without registering the listener a second time.
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "enableTaskManagementNotifications");
        }
        if (taskManagementNotificationsEnabled) {
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "enableTaskManagementNotifications" + " taskManagementNotificationsEnabled=" + taskManagementNotificationsEnabled);
            }
            return (taskManagementNotificationsEnabled);
        }

        boolean enabled = false;

        // The filter passes only task state change notifications to handleNotification.
        NotificationFilterSupport nfs = new NotificationFilterSupport();
        try {
            Set set = null;
            Iterator iterator = null;
            ObjectName objectName = null;

            //
            // First try through the deployment manager's admin client
            //
            AdminClient adminClient = getDmgrAdminClient();
            // On a process other than the deployment manager, that manager's admin client is tried
            // first. On the deployment manager itself the client is null and the local admin
            // service branch below is used.
            if (adminClient != null) {
                set = queryNames(adminClient, tmName);
                if (set != null && !set.isEmpty()) {
                    iterator = set.iterator();
                    // Only the first matching MBean gets the listener.
                    objectName = (ObjectName) iterator.next();
                    nfs.enableType("websphere.taskmanagement.taskstatechange");
                    adminClient.addNotificationListenerExtended(objectName, this, nfs, null);
                    enabled = true;
                }
            }

            // Reached when there was no client or the query found nothing. On a process other than
            // the deployment manager, getDmgrAdminService returns null here.
            if (!enabled) {
                AdminService admnService = getDmgrAdminService();
                if (admnService != null) {
                    set = queryNames(admnService, tmName);
                    if (set != null && !set.isEmpty()) {
                        iterator = set.iterator();
                        objectName = (ObjectName) iterator.next();
                        nfs.enableType("websphere.taskmanagement.taskstatechange");
                        admnService.addNotificationListenerExtended(objectName, this, nfs, null);
                        enabled = true;
                    }
                }
            }
        } catch (ConnectorException ce) {
            if (tc.isDebugEnabled()) {
                // A connector failure leaves enabled false, so the worker loop tries again on its
                // next pass.
                ce.printStackTrace();
            }
        } catch (MalformedObjectNameException monex) {
            // A bad tmName pattern is logged as an error. It would fail the same way on every
            // retry.
            Tr.error(tc, "HMM_GENLERR", new Object[] { tmName, monex });
            if (tc.isDebugEnabled()) {
                monex.printStackTrace();
            }
        }

        // The field is overwritten with this attempt's result, which the early return above checks
        // next time.
        taskManagementNotificationsEnabled = enabled;

        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "enableTaskManagementNotifications" + " enabled=" + enabled);
        }
        return (enabled);
    }

    /**
     * Handles task state changes from the task management service and the
     * discovery of the deployment manager.
     */
    public void handleNotification(Notification notification, Object handback) {
        if (tc.isEntryEnabled()) {
            Tr.entry(tc, "handleNotification", new Object[] { notification, handback });
        }
        // startsWith is used for task state changes, while agent discovery needs an exact type
        // match.
        String type = notification.getType();
        if (type.startsWith("websphere.taskmanagement.taskstatechange")) {
            // The user data is expected to be a HashMap whose task.id is a decimal string and
            // whose task.state is a Byte. A different shape throws ClassCastException or
            // NullPointerException here.
            HashMap props = (HashMap) (notification.getUserData());
            String taskId = (String) props.get("task.id");
            byte newState = ((Byte) props.get("task.state")).byteValue();
            // For state values 4, 3 and 11, every work-list task carrying that id is cancelled.
            // Other values are ignored.
            if (newState == 4 || newState == 3 || newState == 11) {
                // Long.parseLong throws NumberFormatException for a non-numeric id.
                long id = Long.parseLong(taskId);
                workList.cancel(new IdSelector(id));
            }
        }
        else if (type.equals("websphere.discovery.agent.found")) {
            // Only an agent whose name equals dmgr triggers the steps below. Other discoveries are
            // ignored.
            ServerInfo info = (ServerInfo) notification.getUserData();
            if (info.getName().equals("dmgr")) {
                if (tc.isDebugEnabled()) {
                    Tr.debug(tc, "DMGR WENT ACTIVE - ENABLING TASK NOTIFICATIONs");
                }
                // Registers the listener again with the newly active deployment manager. A failure
                // is only traced.
                if (!enableTaskManagementNotifications()) {
                    if (tc.isDebugEnabled()) {
                        Tr.debug(tc, "WARNING: DMGR WENT ACTIVE BUT TASK NOTIFICATION DID NOT ENABLED");
                    }
                }

                // Stale tasks under the HealthController: prefix are expired only when
                // registration is in place.
                if (taskManagementNotificationsEnabled) {
                    expireTaskManagmentPanelTaskList(); //cleanup
                }
                // cancel any tasks still waiting for approval
                workList.cancel(new StateSelector(HealthTaskState.approve));

            }
        }

        if (tc.isEntryEnabled()) {
            Tr.exit(tc, "handleNotification" + " taskManagementNotificationsEnabled=" + taskManagementNotificationsEnabled);
        }

    }

    // =================================================================================
    // Helper classes
    // =================================================================================

    // ---------------------------------------------------------------------------------
    // A class to hold the submitter identifier
    // ---------------------------------------------------------------------------------

    public class SubmitterIdentifier {

        /**
         * Shared with expireTaskManagmentPanelTaskList, which treats any originator id starting
         * with this prefix as a task from this controller.
         */
        public static final String SUBMITTER_PREFIX = "HealthController:";

        private ServerKey key;
        private String id;

        public SubmitterIdentifier(ServerKey key) {
            this.key = key;
            // Example: node n1 and server s1 give HealthController:n1:s1. The id depends only on
            // the server, not on the condition.
            id = SUBMITTER_PREFIX + key.getNodeName() + ":" + key.getServerName();
        }

        public String toString() {
            return id;
        }

    }

    // ---------------------------------------------------------------------------------
    // A class to hold and parse the supervised token
    // ---------------------------------------------------------------------------------

    public class SupervisedToken {

        private ServerKey key;
        private String conditionName;

        /**
         * Used when submitting. toString then yields the key's string, which goes into the action
         * plan's additional data.
         */
        public SupervisedToken(ServerKey key) {

            this.key = key;
        }

        /**
         * Used on the callback side. It parses a string produced by the constructor above.
         */
        public SupervisedToken(String tokenString) {

            // Splits on '/'. The third token becomes the third ServerKey argument, and any further
            // tokens are ignored.
            StringTokenizer tokenizer = new StringTokenizer(tokenString, "/");
            String nodeName = tokenizer.nextToken();
            String serverName = tokenizer.nextToken();
            String conditionName = tokenizer.nextToken();
            key = new ServerKey(nodeName, serverName, conditionName);
        }

        /**
         * Delegates to ServerKey.toString, which is the exact text the string constructor parses.
         */
        public String toString() {
            return key.toString();
        }

        public ServerKey getKey() {
            return (key);
        }

    }

    // ---------------------------------------------------------------------------------
    // Selector for a specific task ID
    // ---------------------------------------------------------------------------------
    public class IdSelector implements HealthTask.Selector {
        private long id;

        public IdSelector(long id) {
            this.id = id;
        }

        /**
         * Matches on id alone, whatever the task's state. Tasks from one submitted plan all share
         * an id, so cancel with this selector reaches all of them.
         */
        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(IdSelector)", new Object[] { task, new Long(task.getId()) });
            }
            boolean result = false;
            if (task.getId() == id) {
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }
    }

    // ---------------------------------------------------------------------------------
    // Selector for in-progress tasks (active, retry, pending) with a specific task ID
    // ---------------------------------------------------------------------------------
    public class InProgressIdSelector implements HealthTask.Selector {
        private long id;

        public InProgressIdSelector(long id) {
            this.id = id;
        }

        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(InProgressIdSelector)", new Object[] { task, new Long(task.getId()),
                                                                            task.getState() });
            }
            boolean result = false;
            // Used by reactionCallback to decide whether any part of a plan is still running.
            // Approve, completed and failed tasks do not count.
            if (task.getId() == id &&
                (task.getState().equals(HealthTaskState.active) ||
                 task.getState().equals(HealthTaskState.retry) ||
                 task.getState().equals(HealthTaskState.pending))) {
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }
    }

    // ---------------------------------------------------------------------------
    // Selector for a specific HealthTaskState value
    // ---------------------------------------------------------------------------
    public class StateSelector implements HealthTask.Selector {
        private HealthTaskState state;

        public StateSelector(HealthTaskState state) {
            this.state = state;
        }

        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(StateSelector)", new Object[] { task, task.getState() });
            }
            boolean result = false;
            // Compares the state by reference, unlike the other selectors, which use equals.
            if (task.getState() == this.state) {
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }
    }

    // ---------------------------------------------------------------------------------
    // Selector for any tasks in-progress (active, retry, pending) of a specific type
    // ---------------------------------------------------------------------------------
    public class InProgressTaskTargetSelector implements HealthTask.Selector {
        private Class taskType;

        private ServerKey key;
        private String clusterName;

        public InProgressTaskTargetSelector(Class type, ServerKey key, String clusterName) {
            this.taskType = type;
            this.key = key;
            this.clusterName = clusterName;
        }

        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(InProgressTaskTargetSelector)", new Object[] { task, task.getClass(),
                                                                                    task.getKey(),
                                                                                    task.getClusterName(),
                                                                                    task.getState() });
            }
            boolean result = false;
            // Cluster names match only when both are null or both are equal. A selector built with
            // a null cluster never matches a task that has one, and the reverse also holds.
            if (taskType.equals(task.getClass()) &&
                key.equals(task.getKey()) &&
                ((clusterName == null && task.getClusterName() == null) || (clusterName != null && clusterName.equals(task.getClusterName()))) &&
                (task.getState().equals(HealthTaskState.active) ||
                 task.getState().equals(HealthTaskState.retry) ||
                 task.getState().equals(HealthTaskState.pending))) {
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }
    }

    // ---------------------------------------------------------------------------------
    // Selector for tasks of a specific type that are active, pending, retrying,
    // or awaiting approval for the same condition
    // ---------------------------------------------------------------------------------
    public class SupervisedSelector implements HealthTask.Selector {
        private Class taskType;

        private ServerKey key;
        private String clusterName;
        private String conditionName;

        public SupervisedSelector(Class type, ServerKey key, String clusterName, String conditionName) {
            this.taskType = type;
            this.key = key;
            this.clusterName = clusterName;
            this.conditionName = conditionName;
        }

        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(SupervisedSelector)",
                         new Object[] { task, task.getClass(), task.getKey(),
                                        task.getClusterName(), task.getState(), task.getConditionName() });
            }
            boolean result = false;
            // Active, pending and retry tasks of this type block dispatch for any condition. A
            // task awaiting approval blocks it only when it is for the same condition.
            if (taskType.equals(task.getClass()) &&
                key.equals(task.getKey()) &&
                ((clusterName == null && task.getClusterName() == null) || (clusterName != null && clusterName.equals(task.getClusterName()))) &&
                (task.getState().equals(HealthTaskState.active) ||
                 task.getState().equals(HealthTaskState.pending) ||
                 task.getState().equals(HealthTaskState.retry) ||
                 (task.getState().equals(HealthTaskState.approve) && this.conditionName.equals(task.getConditionName())))) {
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }
    }

    // ---------------------------------------------------------------------------
    // Selector for tasks in approved states of a specific type
    // ---------------------------------------------------------------------------
    public class ApproveTaskTargetSelector implements HealthTask.Selector {
        private Class taskType;

        private ServerKey key;
        private String clusterName;

        public ApproveTaskTargetSelector(Class type, ServerKey key, String clusterName) {
            this.taskType = type;
            this.key = key;
            this.clusterName = clusterName;
        }

        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(ApproveTaskTargetSelector)", new Object[] { task, task.getClass(),
                                                                                 task.getKey(),
                                                                                 task.getClusterName(),
                                                                                 task.getState() });
            }
            boolean result = false;
            // Matches only the approve state. dispatch uses it to cancel waiting tasks that a new
            // task replaces.
            if (taskType.equals(task.getClass()) &&
                key.equals(task.getKey()) &&
                ((clusterName == null && task.getClusterName() == null) || (clusterName != null && clusterName.equals(task.getClusterName()))) &&
                task.getState().equals(HealthTaskState.approve)) {
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }

    }

    // ---------------------------------------------------------------------------------
    // Selector for the distinct conditions in progress (active, retry, pending) on a server
    // ---------------------------------------------------------------------------------
    public class InProgressConditionSelector implements HealthTask.Selector {
        private ServerKey key;

        /**
         * Makes the selector stateful: a condition already counted is rejected. A fresh instance
         * is needed per query, and every caller here builds one inline.
         */
        private Set conditions;

        public InProgressConditionSelector(ServerKey key) {
            this.key = key;
            this.conditions = new TreeSet();
        }

        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(InProgressConditionSelector)", new Object[] { task, task.getKey(),
                                                                                   task.getState(), task.getConditionName() });
            }
            boolean result = false;
            // Condition names go into a TreeSet, so a null name makes contains throw
            // NullPointerException.
            if (task.getKey().equals(key) &&
                (task.getState().equals(HealthTaskState.active) || task.getState().equals(HealthTaskState.retry) || task.getState().equals(HealthTaskState.pending)) &&
                !conditions.contains(task.getConditionName())) {
                conditions.add(task.getConditionName());
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }
    }

    // ---------------------------------------------------------------------------------
    // Selector for queued tasks (approve, retry, pending) of a specific condition on a server
    // ---------------------------------------------------------------------------------
    public class ConditionSelector implements HealthTask.Selector {
        private ServerKey key;

        private String condition;

        public ConditionSelector(ServerKey key, String condition) {
            this.key = key;
            this.condition = condition;
        }

        public boolean select(HealthTask task) {
            if (tc.isEntryEnabled()) {
                Tr.entry(tc, "select(ConditionSelector)", new Object[] { task, task.getKey(), task.getState(),
                                                                         task.getConditionName() });
            }
            boolean result = false;
            // Active tasks are excluded, so clear(key, condition) leaves a running task on the
            // work-list.
            if (task.getKey().equals(key) &&
                (task.getState().equals(HealthTaskState.approve) || task.getState().equals(HealthTaskState.retry) || task.getState().equals(HealthTaskState.pending)) &&
                condition.equals(task.getConditionName())) {
                result = true;
            }
            if (tc.isEntryEnabled()) {
                Tr.exit(tc, "select", new Boolean(result));
            }
            return result;
        }
    }

    // =================================================================================
    // Task Management Cleanup
    // =================================================================================

    /*********************************************************************************
     * Remove this controller's tasks from the task management panel by submitting
     * an empty task report for each HealthController submitter found.
     **********************************************************************************/
    private boolean expireTaskManagmentPanelTaskList() {
        // Returns true whenever the lookups and submissions finish without an exception, including
        // when no task management MBean or no matching task is found.
        boolean result = false;
        if (tc.isEntryEnabled())
            Tr.entry(tc, thisClassName + "." + "expireTaskManagmentPanelTaskList()");

        try {

            // Keyed by originator id, so several tasks from one server yield one empty report.
            HashMap protectedTasks = new HashMap();

            Set results = queryNames(tmName);
            ObjectName taskManagementService = null;
            Iterator itr = null;
            if (results != null && results.size() > 0) {
                itr = results.iterator();
                taskManagementService = (ObjectName) itr.next();
                if (taskManagementService != null) {
                    // getTasks is invoked through the same client-or-service route as queryNames,
                    // and returns null when neither route exists.
                    Set tasks = (Set) invoke(taskManagementService, "getTasks");
                    if (tasks != null && tasks.size() > 0) {
                        for (Iterator i = tasks.iterator(); i.hasNext();) {
                            Task task = (Task) i.next();
                            String taskTag = task.getOriginatorId();
                            // Only originator ids with the HealthController: prefix qualify. A
                            // null originator id throws here, and the NullPointerException catch
                            // below turns that into a false result.
                            if (!protectedTasks.containsKey(taskTag) && taskTag.startsWith(SubmitterIdentifier.SUBMITTER_PREFIX)) {
                                TaskReport tReport = TaskFactory.createTaskReport(taskTag, false, new Task[] {});
                                protectedTasks.put(taskTag, tReport);
                            }
                        }
                    }
                }
            }
            if (protectedTasks.size() > 0) {
                TaskManagementServiceProxy taskManagmentProxy = TaskManagementServiceProxyFactory.getProxy();
                for (Iterator i = protectedTasks.values().iterator(); i.hasNext();) {
                    TaskReport aTaskReport = (TaskReport) i.next();
                    // Each empty report withdraws every task held under that submitter id.
                    taskManagmentProxy.submitTaskReport(aTaskReport);
                }
            }
            // Set only after all reports were submitted. Any caught exception leaves it false, so
            // the worker loop retries.
            result = true;
        } catch (InstanceNotFoundException ine) {
            if (tc.isDebugEnabled()) {
                ine.printStackTrace();
            }
        } catch (MBeanException mbe) {
            if (tc.isDebugEnabled()) {
                mbe.printStackTrace();
            }
        } catch (ReflectionException re) {
            if (tc.isDebugEnabled()) {
                re.printStackTrace();
            }
        } catch (TaskManagementSubmissionFailedException tmsfe) {
            if (tc.isDebugEnabled()) {
                tmsfe.printStackTrace();
            }
        } catch (MalformedObjectNameException monex) {
            if (tc.isDebugEnabled()) {
                monex.printStackTrace();
            }
        } catch (NullPointerException npe) {
            if (tc.isDebugEnabled()) {
                npe.printStackTrace();
            }
        } catch (ConnectorException cex) {
            if (tc.isDebugEnabled()) {
                cex.printStackTrace();
            }
        }
        if (tc.isEntryEnabled()) {
            Tr.exit(tc, thisClassName + "." + "expireTaskManagmentPanelTaskList() success=" + result);
        }

        return result;

    }

    private AdminClient getDmgrAdminClient() {
        AdminClient adminClient = null;
        // Returns null on the deployment manager process itself, and also when getting the client
        // throws AdminException.
        if (!(AdminServiceFactory.getAdminService().getProcessType().equals("DeploymentManager"))) {
            try {
                adminClient = AdminServiceFactory.getAdminService().getDeploymentManagerAdminClient();
            } catch (AdminException adminEx) {
                // ignore
            }
        }
        return adminClient;
    }

    private AdminService getDmgrAdminService() {
        AdminService admnService = null;
        // The mirror image of getDmgrAdminClient: non-null only on the deployment manager process.
        if ((AdminServiceFactory.getAdminService().getProcessType().equals("DeploymentManager"))) {
            admnService = AdminServiceFactory.getAdminService();
        }
        return admnService;
    }

    private Set queryNames(String tmName) throws MalformedObjectNameException, ConnectorException, NullPointerException {
        // Prefers the remote client and falls back to the local service. Returns null when neither
        // exists, which callers treat as nothing found.
        Set rs = null;
        AdminClient adminClient = getDmgrAdminClient();
        if (adminClient != null) {
            return queryNames(adminClient, tmName);
        }
        AdminService admnService = getDmgrAdminService();
        if (admnService != null) {
            return queryNames(admnService, tmName);
        }
        return rs;
    }

    private Set queryNames(AdminClient adminClient, String tmName) throws MalformedObjectNameException, ConnectorException, NullPointerException {
        // new ObjectName throws MalformedObjectNameException for a bad pattern. The null query
        // expression means matching uses the name pattern alone.
        return adminClient.queryNames(new ObjectName(tmName), null);
    }

    private Set queryNames(AdminService aService, String tmName) throws MalformedObjectNameException, ConnectorException, NullPointerException {
        return aService.queryNames(new ObjectName(tmName), null);
    }

    private Object invoke(ObjectName objectName, String operationName) throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException {

        // Same routing as queryNames. Returns null when neither route exists.
        AdminClient adminClient = getDmgrAdminClient();
        if (adminClient != null) {
            return invoke(adminClient, objectName, operationName);
        }
        AdminService admnService = getDmgrAdminService();
        if (admnService != null) {
            return invoke(admnService, objectName, operationName);
        }
        return null;
    }

    private Object invoke(AdminClient adminClient, ObjectName objectName, String operationName) throws InstanceNotFoundException, MBeanException, ReflectionException, ConnectorException {
        // Null parameter and signature arrays invoke a no-argument operation.
        return adminClient.invoke(objectName, operationName, null, null);
    }

    private Object invoke(AdminService admnService, ObjectName objectName, String operationName) throws InstanceNotFoundException, MBeanException, ReflectionException {
        return admnService.invoke(objectName, operationName, null, null);
    }

}
