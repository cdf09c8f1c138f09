/*
 * Tests single health tasks against the example host's server MBeans. Each task is planned with
 * generateActionPlanSteps and then executed with run. The tests check the resulting state, the
 * status message key and, for the custom action, the operations the target server recorded.
 */
package com.ibm.ws.xd.hmm.actuator;

import static example.HealthManagementExample.NODE;
import static example.HealthManagementExample.startServer;
import static org.junit.Assert.assertEquals;

import com.ibm.ws.xd.admin.utils.ServerKey;

import example.HealthManagementExample;
import example.HealthManagementExample.AppServer;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** A task's plan and outcome, on the example's server MBeans. */
public class HealthTaskTest {

    /**
     * The host is installed once for the whole class, so servers started in one test stay visible
     * to the other.
     */
    @BeforeClass
    public static void installHost() throws Exception {
        HealthManagementExample.installHost();
    }

    private static ServerKey key(String server) {
        return new ServerKey(NODE, server, "cellA");
    }

    @Test
    public void failures() throws Exception {
        AppServer s = startServer("refuser");
        // The server is told to fail dumpThreads, so the planned thread dump fails at run time,
        // not during planning.
        s.failOperation("dumpThreads");
        HealthTask dump = new ThreadDumpTask(key("refuser"), "slow", "Response", null);
        dump.generateActionPlanSteps();
        dump.run();
        assertEquals(HealthTaskState.failed, dump.getState());
        assertEquals("HMA_ActionFailed", dump.getStatusMessage().getMessageKey());

        // The server named "absent" is never started, so planning itself fails and returns the
        // failed state without running.
        HealthTask noServer = new RestartTask(key("absent"), "memory", "Memory", null, null);
        assertEquals(HealthTaskState.failed, noServer.generateActionPlanSteps());
        assertEquals("HMA_PlanFailed", noServer.getStatusMessage().getMessageKey());
    }

    @Test
    public void customActionRunsOnItsTargetServer() throws Exception {
        AppServer target = startServer("target");
        // The task's key names the server "elsewhere", but the action goes to the node and server
        // given at the end, and only "target" records the operation.
        HealthTask custom = new CustomActionTask(key("elsewhere"), "memory", "Memory", "clearCaches", NODE, "target");
        custom.generateActionPlanSteps();
        custom.run();
        assertEquals(HealthTaskState.completed, custom.getState());
        assertEquals(Arrays.asList("executeCustomAction[clearCaches]"), target.getOperations());
    }
}
