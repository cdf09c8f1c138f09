/*
 * Tests DependencyGraph, the work list that health tasks go through. Each task added with add is
 * handed out by get, and get blocks when nothing is ready. clear releases a blocked getter with
 * null. A task set to retry and passed to modify comes back from get only after the retry delay in
 * ControlConfig.
 */
package com.ibm.ws.xd.hmm.actuator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.hmm.controller.ControlConfig;

import example.HealthManagementExample;
import example.HealthManagementExample.Condition;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The work-list's rules. */
public class DependencyGraphTest {
    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty graph.
     */
    private final DependencyGraph graph = new DependencyGraph();

    @Test
    public void clearWakesAWaitingGet() throws Exception {
        AtomicReference<Object> got = new AtomicReference<Object>("nothing yet");
        Thread waiter = new Thread(new Runnable() { public void run() { got.set(graph.get()); } });
        waiter.start();
        // The test waits until the waiter is parked in a timed wait inside get, so clear reaches a
        // blocked getter instead of racing it.
        assertTrue(HealthManagementExample.await(new Condition() { public boolean holds() { return waiter.getState() == Thread.State.TIMED_WAITING; } }, 5000));
        graph.clear();
        // Joining for half of getWorkWaitMS limits how long clear has to release the getter.
        waiter.join(ControlConfig.getInstance().getWorkWaitMS() / 2);
        assertFalse(waiter.isAlive());
        assertNull(got.get());
    }

    @Test
    public void aRetriedTaskComesBackAfterItsDelay() {
        // The delay is set on the shared ControlConfig singleton and stays set for any later test.
        ControlConfig.getInstance().setRetryDelayMS(50);
        HealthTask t = new HeapDumpTask(new ServerKey("node", "a", "cell"), "memory", "Memory", null);
        graph.add(Arrays.asList(t));
        assertSame(t, graph.get());
        t.setState(HealthTaskState.retry);
        long start = System.currentTimeMillis();
        // A retry-state task passed to modify must not be returned before 50 ms have passed, which
        // the elapsed-time check proves.
        graph.modify(t);
        assertSame(t, graph.get());
        assertTrue(System.currentTimeMillis() - start >= 50);
    }
}
