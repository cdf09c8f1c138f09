/*
 * Tests ReactionManager's jobs through the example host: reacting to conditions, submitting tasks
 * to the in-memory task management, approving supervised work, clearing conditions, stopping when
 * the deployment manager appears, and shutting down. Automatic and supervised conditions are
 * dispatched with react. Each test then polls the server's recorded operations or the task
 * statuses until they reach an expected count. All tests share one ReactionManager singleton and
 * one task-management instance, so a later task can be queued behind the work of earlier tests.
 * Checking a second server's operations shows when the shared queue has moved past a given point.
 */
package com.ibm.ws.xd.hmm.actuator;

import static example.HealthManagementExample.MEMORY_POLICY;
import static example.HealthManagementExample.RESPONSE_POLICY;
import static example.HealthManagementExample.addCondition;
import static example.HealthManagementExample.addServer;
import static example.HealthManagementExample.approve;
import static example.HealthManagementExample.await;
import static example.HealthManagementExample.react;
import static example.HealthManagementExample.submittedTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.models.config.healthpolicy.HealthActionType;
import com.ibm.ws.taskmanagement.InMemoryTaskManagement;
import com.ibm.ws.taskmanagement.task.ActionPlanStatus;
import com.ibm.ws.taskmanagement.task.PlannedTask;
import com.ibm.ws.taskmanagement.task.Task;
import com.ibm.ws.xd.hmm.info.StatusSender;
import com.ibm.ws.xd.hmm.subsystem.HmmSubSystem;

import example.HealthManagementExample;
import example.HealthManagementExample.Condition;
import example.HealthManagementExample.AppServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The reaction manager's jobs, driven as the host example drives them; each test has its own server. */
public class ReactionManagerTest {
    private static final int AUTOMATIC = HmmSubSystem.REACTION_MODE_AUTOMATIC;
    private static final int SUPERVISED = HmmSubSystem.REACTION_MODE_SUPERVISED;
    /**
     * The host returns this instance at install time, and every status and submitted task is read
     * from it.
     */
    private static InMemoryTaskManagement tm;
    private static ReactionManager rm;

    @BeforeClass
    public static void startManager() throws Exception {
        tm = HealthManagementExample.installHost();
        rm = ReactionManager.getInstance();
    }

    /** Dispatches the automatic condition and waits until the server performed n operations in all. */
    private static void reactAndAwait(AppServer server, HmmSubSystem automatic, int n) throws Exception {
        react(rm, server, automatic);
        assertTrue(await(new Condition() { public boolean holds() { return server.getOperations().size() == n; } }, 5000));
    }

    /**
     * The method waits up to five seconds and then returns whatever status is present, which is
     * null if the task never reported one.
     */
    private static Byte awaitStatus(long taskId) throws Exception {
        await(new Condition() { public boolean holds() { return tm.getStatus(taskId) != null; } }, 5000);
        return tm.getStatus(taskId);
    }

    @Test
    public void automaticReactionRunsItsTasksInOrderAndReportsCompletion() throws Exception {
        AppServer s = addServer("auto");
        // The number of statuses before the reaction is recorded, so only the two statuses this
        // reaction adds are checked.
        int before = tm.getStatuses().size();
        reactAndAwait(s, addCondition(s, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.HEAP_DUMP,
                                      HealthActionType.RESTART_SERVER), 2);
        assertEquals(Arrays.asList("generateHeapDump", "restart"), s.getOperations());
        assertTrue(await(new Condition() { public boolean holds() { return tm.getStatuses().size() == before + 2; } }, 5000));
        for (ActionPlanStatus status : tm.getStatuses().subList(before, before + 2)) {
            assertEquals(30, status.getStatus());
        }
        // The task submitted for the restart is automatic, yet it is marked supervised and starts
        // in state 3.
        PlannedTask restart = (PlannedTask) submittedTask(s).getValue();
        assertEquals(3, restart.getInitialState());
        assertTrue(restart.isSupervised());
        // After both actions have finished, the published status for the server shows no
        // conditions still in progress.
        assertEquals(0, StatusSender.getPublishedStatus(s.instance.getKey()).getConditionsInProgress());
    }

    @Test
    public void supervisedReactionWaitsForApprovalAndNotOnceCancelled() throws Exception {
        AppServer s = addServer("supervised");
        HmmSubSystem slow = addCondition(s, "slow", SUPERVISED, RESPONSE_POLICY, HealthActionType.THREAD_DUMP);
        HmmSubSystem memory = addCondition(s, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.HEAP_DUMP);
        react(rm, s, slow);
        Map.Entry<Long, Task> waiting = submittedTask(s);
        // The supervised reaction's task starts in state 2, not 3 as the automatic one did, and
        // nothing runs until approval.
        assertEquals(2, ((PlannedTask) waiting.getValue()).getInitialState());
        reactAndAwait(s, memory, 1); // queued after the thread dump, the heap dump runs first
        assertEquals(Arrays.asList("generateHeapDump"), s.getOperations());

        // Approving the waiting task lets the thread dump run as the server's second operation,
        // and its status ends at 30.
        approve(rm, waiting);
        assertTrue(await(new Condition() { public boolean holds() { return s.getOperations().size() == 2; } }, 5000));
        assertEquals("dumpThreads", s.getOperations().get(1));
        assertEquals(Byte.valueOf((byte) 30), awaitStatus(waiting.getKey()));

        react(rm, s, slow);
        Map.Entry<Long, Task> cancelled = submittedTask(s);
        // The task is moved to state 4 before approval, so the approval must not run it. The next
        // memory reaction brings the count to 3 with a heap dump in third place, which shows that
        // no dumpThreads ran.
        tm.changeState(cancelled.getKey(), (byte) 4);
        approve(rm, cancelled);
        reactAndAwait(s, memory, 3);
        assertEquals("generateHeapDump", s.getOperations().get(2));
    }

    @Test
    public void clearingAConditionDropsItsWorkAndItsTask() throws Exception {
        AppServer s = addServer("cleared");
        react(rm, s, addCondition(s, "slow", SUPERVISED, RESPONSE_POLICY, HealthActionType.THREAD_DUMP));
        Map.Entry<Long, Task> waiting = submittedTask(s);
        assertNotNull(waiting);
        // Clearing the condition removes its submitted task. Approving the stale entry afterwards
        // starts nothing, so only the later heap dump appears.
        rm.clear(s.instance.getKey(), "slow");
        assertNull(submittedTask(s));
        approve(rm, waiting);
        reactAndAwait(s, addCondition(s, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.HEAP_DUMP), 1);
        assertEquals(Arrays.asList("generateHeapDump"), s.getOperations());
    }

    @Test
    public void anActionThatEndsLaterLetsTheNextTaskOfItsServerStart() throws Exception {
        AppServer s = addServer("restarting");
        // Restarts are held, so the restart is recorded as the first operation but does not end
        // until finishRestart.
        s.holdRestarts();
        react(rm, s, addCondition(s, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.RESTART_SERVER,
                                  HealthActionType.THREAD_DUMP));
        assertTrue(await(new Condition() { public boolean holds() { return s.getOperations().size() == 1; } }, 5000));
        long restartId = submittedTask(s).getKey();
        AppServer other = addServer("bystander"); // queued after the thread dump, on a free server
        // The bystander's heap dump runs while s has still recorded only its restart, so s's
        // thread dump waits for that restart to end.
        reactAndAwait(other, addCondition(other, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.HEAP_DUMP), 1);
        assertEquals(Arrays.asList("restart"), s.getOperations());

        // Once the restart ends, the thread dump follows as operation two and the restart task's
        // status reaches 30.
        s.finishRestart();
        assertTrue(await(new Condition() { public boolean holds() { return s.getOperations().size() == 2; } }, 5000));
        assertEquals("dumpThreads", s.getOperations().get(1));
        assertEquals(Byte.valueOf((byte) 30), awaitStatus(restartId));
    }

    @Test
    public void theDeploymentManagerComingUpCancelsTasksWaitingForApproval() throws Exception {
        AppServer s = addServer("dmgrWatch");
        react(rm, s, addCondition(s, "slow", SUPERVISED, RESPONSE_POLICY, HealthActionType.THREAD_DUMP));
        Map.Entry<Long, Task> waiting = submittedTask(s);
        HealthManagementExample.announceDmgr();
        assertNull(submittedTask(s)); // task management's panel cleaned
        // Approving a task that the deployment manager cleared must run nothing. The later heap
        // dump is the only operation recorded.
        approve(rm, waiting);
        reactAndAwait(s, addCondition(s, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.HEAP_DUMP), 1);
        assertEquals(Arrays.asList("generateHeapDump"), s.getOperations());
    }

    @Test
    public void reactionsForAnUnwatchedServerOrWithoutConditionAreDropped() throws Exception {
        // The server is started but not added with addServer, so the manager does not watch it and
        // the reaction is dropped.
        AppServer ghost = HealthManagementExample.startServer("ghost");
        react(rm, ghost, addCondition(ghost, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.HEAP_DUMP));
        AppServer s = addServer("watched");
        List<HmmSubSystem> withNull = new ArrayList<HmmSubSystem>(Arrays.asList(
            null, addCondition(s, "memory", AUTOMATIC, MEMORY_POLICY, HealthActionType.HEAP_DUMP)));
        // The null entry in the list is skipped, and the real memory condition in the same
        // dispatch still runs.
        rm.dispatch(s.instance, withNull, AUTOMATIC);
        assertTrue(await(new Condition() { public boolean holds() { return s.getOperations().size() == 1; } }, 5000));
        assertEquals(Arrays.asList(), ghost.getOperations());
    }

    /**
     * The thread is found by looking for ReactionManager's run method in every thread's stack. If
     * several threads match, the last one seen is kept. destroyReactionManager must end that
     * thread within two seconds.
     */
    @AfterClass
    public static void destroyStopsTheWorker() throws Exception {
        Thread worker = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(ReactionManager.class.getName()) && e.getMethodName().equals("run")) {
                    worker = t;
                }
            }
        }
        assertNotNull(worker);
        rm.destroyReactionManager();
        worker.join(2000);
        assertFalse(worker.isAlive());
    }
}
