package com.ibm.ws.xd.hmm.actuator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.hmm.controller.ControlConfig;

import example.HealthManagementExample;
import example.HealthManagementExample.Condition;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;

/** The work-list's rules. */
public class DependencyGraphTest {
    private final DependencyGraph graph = new DependencyGraph();

    @Before
    public void shortTimes() {
        ControlConfig.getInstance().setWorkWaitMS(100);
        ControlConfig.getInstance().setRetryDelayMS(50);
    }

    private static HealthTask task(String server, HealthTaskState state, long id) {
        HealthTask t = new HeapDumpTask(new ServerKey("node", server, "cell"), "memory", "Memory", null);
        t.setState(state);
        t.setId(id);
        return t;
    }

    @Test
    public void getTimesOutWithNothingToDo() {
        long start = System.currentTimeMillis();
        assertNull(graph.get());
        assertTrue(System.currentTimeMillis() - start >= 100);
    }

    @Test
    public void clearWakesAWaitingGet() throws Exception {
        ControlConfig.getInstance().setWorkWaitMS(60000);
        AtomicReference<Object> got = new AtomicReference<Object>("nothing yet");
        Thread waiter = new Thread(new Runnable() { public void run() { got.set(graph.get()); } });
        waiter.start();
        assertTrue(HealthManagementExample.await(new Condition() { public boolean holds() { return waiter.getState() == Thread.State.TIMED_WAITING; } }, 5000));
        graph.clear();
        waiter.join(5000);
        assertNull(got.get());
    }

    @Test
    public void oneTaskPerServerAtATime() {
        HealthTask a1 = task("a", HealthTaskState.pending, 0);
        HealthTask a2 = task("a", HealthTaskState.pending, 0);
        HealthTask b1 = task("b", HealthTaskState.pending, 0);
        graph.add(Arrays.asList(a1, a2, b1));
        assertSame(a1, graph.get());
        assertSame(b1, graph.get());
        assertNull(graph.get());
        graph.remove(a1);
        assertSame(a2, graph.get());
    }

    @Test
    public void approveActivatesTheTasksOfItsId() {
        HealthTask seven = task("a", HealthTaskState.approve, 7);
        graph.add(Arrays.asList(seven, task("b", HealthTaskState.approve, 8)));
        assertNull(graph.get());
        graph.approve(7, 0);
        assertEquals(HealthTaskState.active, seven.getState());
        assertSame(seven, graph.get());
        assertNull(graph.get());
    }

    @Test
    public void aRetriedTaskComesBackAfterItsDelay() {
        HealthTask t = task("a", HealthTaskState.pending, 0);
        graph.add(Arrays.asList(t));
        assertSame(t, graph.get());
        t.setState(HealthTaskState.retry);
        long start = System.currentTimeMillis();
        graph.modify(t);
        assertSame(t, graph.get());
        assertTrue(System.currentTimeMillis() - start >= 50);
    }
}
