// Plays the application server's part in health management, in one process: it installs the
// admin service (over the platform MBean server) with the deployment manager's task management
// and discovery MBeans and an application server's Server and JVM MBeans, registers the
// server with breached conditions as the health controller does, starts the ReactionManager
// and feeds it an automatic and a supervised reaction, approving the latter as task
// management's executor does. The public static steps are reused by the tests.
package example;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.LocalAdminService;
import com.ibm.websphere.management.NotifyingMBean;
import com.ibm.websphere.models.config.healthpolicy.HealthAction;
import com.ibm.websphere.models.config.healthpolicy.HealthActionType;
import com.ibm.websphere.models.config.healthpolicy.MemoryCondition;
import com.ibm.websphere.models.config.healthpolicy.ResponseCondition;
import com.ibm.ws.management.discovery.ServerInfo;
import com.ibm.ws.taskmanagement.InMemoryTaskManagement;
import com.ibm.ws.taskmanagement.proxy.TaskManagementServiceProxyFactory;
import com.ibm.ws.taskmanagement.task.ActionPlanStatus;
import com.ibm.ws.taskmanagement.task.PlannedTask;
import com.ibm.ws.taskmanagement.task.Task;
import com.ibm.ws.taskmanagement.task.TaskFactory;
import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.hmm.actuator.ReactionManager;
import com.ibm.ws.xd.hmm.actuator.RestartTask;
import com.ibm.ws.xd.hmm.controller.ServerInstance;
import com.ibm.ws.xd.hmm.controller.TopologyManager;
import com.ibm.ws.xd.hmm.customsensor.CustomHealthPolicyUtils;
import com.ibm.ws.xd.hmm.info.StatusSender;
import com.ibm.ws.xd.hmm.subsystem.HmmSubSystem;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public final class HealthManagementExample {
    public static final String NODE = "node1";
    public static final String CELL = "cellA";
    public static final MemoryCondition MEMORY_POLICY = new MemoryCondition() {
        public String toString() {
            return "memory policy";
        }
    };
    public static final ResponseCondition RESPONSE_POLICY = new ResponseCondition() {
        public String toString() {
            return "response time policy";
        }
    };
    private static final String AGENT_FOUND = "websphere.discovery.agent.found";
    private static final List<String> SERVER_OPERATIONS = Arrays.asList("restart", "setMaintenanceMode",
        "setMaintenanceModeBreakAffinity", "unsetMaintenanceMode", "setMaintenanceModeAndStop", "executeCustomAction");
    private static final List<String> JVM_OPERATIONS = Arrays.asList("dumpThreads", "generateHeapDump");

    private static InMemoryTaskManagement taskManagement;
    private static NotifyingMBean discovery;

    private HealthManagementExample() {
    }

    /**
     * An application server's Server MBean, with its JVM MBean: each runs only its own
     * operations, refusing any other as JMX does, and records them.
     */
    public static final class AppServer extends NotifyingMBean {
        public final ServerInstance instance;
        final NotifyingMBean jvm;
        private final List<String> operations = new ArrayList<String>();
        private final Set<String> failing = new HashSet<String>();
        private volatile boolean holdRestarts;

        AppServer(String name) {
            super("application server " + name, RestartTask.SERVER_RUNNING);
            instance = new ServerInstance(new ServerKey(NODE, name, CELL), "cluster1", "nodeGroup1");
            jvm = new NotifyingMBean("JVM of application server " + name) {
                public Object invoke(String operation, Object[] params, String[] signature)
                    throws MBeanException, ReflectionException {
                    return perform(JVM_OPERATIONS, operation, params);
                }
            };
        }

        public synchronized List<String> getOperations() {
            return new ArrayList<String>(operations);
        }

        /** From now on the operation fails. */
        public synchronized void failOperation(String operation) {
            failing.add(operation);
        }

        /** From now on a restart ends only when finishRestart is called. */
        public void holdRestarts() {
            holdRestarts = true;
        }

        /** The server announces that it runs again. */
        public void finishRestart() {
            emit(RestartTask.SERVER_RUNNING, null);
        }

        public Object invoke(String operation, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
            return perform(SERVER_OPERATIONS, operation, params);
        }

        private Object perform(List<String> known, String operation, Object[] params)
            throws MBeanException, ReflectionException {
            if (!known.contains(operation)) {
                throw noSuchOperation(operation);
            }
            synchronized (this) {
                operations.add(params == null || params.length == 0 ? operation : operation + Arrays.asList(params));
                if (failing.contains(operation)) {
                    throw new MBeanException(new IllegalStateException(operation + " is not possible now"));
                }
            }
            // Unless restarts are held, the running notification goes out before restart returns,
            // and NotificationBroadcasterSupport built without an executor delivers it in this
            // thread. A real server announces it only once its process is up again.
            if (operation.equals("restart") && !holdRestarts) {
                finishRestart();
            }
            return null;
        }
    }

    /**
     * Installs, once, the admin service with the task management and discovery MBeans, and the
     * task management service proxy. Must come before ReactionManager is first touched.
     */
    public static synchronized InMemoryTaskManagement installHost() throws JMException {
        if (taskManagement == null) {
            AdminServiceFactory.setAdminService(new LocalAdminService("DeploymentManager"));
            InMemoryTaskManagement tm = new InMemoryTaskManagement();
            register(tm, InMemoryTaskManagement.OBJECT_NAME);
            TaskManagementServiceProxyFactory.setProxy(tm);
            discovery = new NotifyingMBean("discovery", AGENT_FOUND) {
                public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
                    throw noSuchOperation(operation);
                }
            };
            register(discovery, "WebSphere:type=Discovery,process=dmgr");
            taskManagement = tm;
        }
        return taskManagement;
    }

    private static void register(Object mbean, String name) throws JMException {
        ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, new ObjectName(name));
    }

    /** Discovery announces that the deployment manager came up. */
    public static void announceDmgr() {
        discovery.emit(AGENT_FOUND, new ServerInfo("dmgr"));
    }

    /** Registers the MBeans of an application server of node1, not yet watched by the health controller. */
    public static AppServer startServer(String name) throws JMException {
        AppServer server = new AppServer(name);
        register(server, "WebSphere:type=Server,node=" + NODE + ",process=" + name);
        register(server.jvm, "WebSphere:type=JVM,node=" + NODE + ",process=" + name);
        return server;
    }

    /** Starts an application server and has the health controller watch it. */
    public static AppServer addServer(String name) throws JMException {
        AppServer server = startServer(name);
        TopologyManager.getInstance().addServerInstance(server.instance);
        return server;
    }

    /** A breached condition of the server, with a memory or response time policy and these reactions. */
    public static HmmSubSystem addCondition(AppServer server, String name, int reactionMode, Object policy,
                                            HealthActionType... actions) {
        List<HealthAction> reactions = new ArrayList<HealthAction>();
        for (final HealthActionType type : actions) {
            reactions.add(new HealthAction() {
                public HealthActionType getActionType() {
                    return type;
                }
            });
        }
        ServerKey key = server.instance.getKey();
        boolean memory = policy instanceof MemoryCondition;
        String symptom = memory ? "HMS_Memory_Symptom_Policy_Location" : "HMS_Response_Symptom_Policy_Location";
        Object[] params = memory ? new Object[] { name, key.getServerName(), NODE, "80", "93", "524288" }
                                 : new Object[] { name, key.getServerName(), NODE, "500", "1800" };
        String text = CustomHealthPolicyUtils.textNls.getFormattedMessage(symptom, params, symptom);
        HmmSubSystem condition = new HmmSubSystem(name, memory ? "Memory" : "Response", HmmSubSystem.SCOPE_SERVER,
                                                  reactionMode, reactions, policy,
                                                  TaskFactory.createTaskMessage(symptom, params, text), (byte) 40);
        server.instance.addCondition(condition);
        return condition;
    }

    /** The health controller hands a breached condition to the reaction manager. */
    public static void react(ReactionManager rm, AppServer server, HmmSubSystem condition) {
        List<HmmSubSystem> conditions = new ArrayList<HmmSubSystem>(Arrays.asList(condition));
        // automatic (3): the tasks run at once; supervised (2): they wait for task management's approval
        rm.dispatch(server.instance, conditions, condition.getReactionMode());
    }

    /** The task task management holds for the server (the last one submitted), or null. */
    public static Map.Entry<Long, Task> submittedTask(AppServer server) {
        ServerKey key = server.instance.getKey();
        String originator = ReactionManager.SubmitterIdentifier.SUBMITTER_PREFIX + key.getNodeName() + ":" + key.getServerName();
        Map.Entry<Long, Task> last = null;
        for (Map.Entry<Long, Task> e : taskManagement.getTasks(originator).entrySet()) {
            last = e;
        }
        return last;
    }

    /** Task management's executor carries out an approved task: it calls the reaction manager back. */
    public static void approve(ReactionManager rm, Map.Entry<Long, Task> task) {
        rm.actionCallback(((PlannedTask) task.getValue()).getActionPlan(), 0L, task.getKey());
    }

    /** Something to wait for. */
    public interface Condition {
        boolean holds();
    }

    /** Waits until the condition holds; false if it did not within timeoutMS. */
    public static boolean await(Condition condition, long timeoutMS) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    private static void check(boolean ok, String what) {
        if (!ok) {
            throw new IllegalStateException("not within 10 s: " + what);
        }
    }

    public static void main(String[] args) throws Exception {
        final InMemoryTaskManagement tm = installHost();
        AppServer server = addServer("server1");
        HmmSubSystem memory = addCondition(server, "excessiveMemory", HmmSubSystem.REACTION_MODE_AUTOMATIC,
                                           MEMORY_POLICY, HealthActionType.HEAP_DUMP, HealthActionType.RESTART_SERVER);
        HmmSubSystem response = addCondition(server, "slowResponses", HmmSubSystem.REACTION_MODE_SUPERVISED,
                                             RESPONSE_POLICY, HealthActionType.THREAD_DUMP);
        ReactionManager rm = ReactionManager.getInstance();

        System.out.println("== automatic reaction to " + memory + ": heap dump, then restart");
        react(rm, server, memory);
        check(await(new Condition() { public boolean holds() { return tm.getStatuses().size() == 2; } }, 10000), "the automatic reaction");

        System.out.println("== supervised reaction to " + response + ": thread dump");
        react(rm, server, response);
        Map.Entry<Long, Task> waiting = submittedTask(server);
        System.out.println("waiting for approval: task " + waiting.getKey() + " " + waiting.getValue());
        System.out.println("== approved by task management");
        approve(rm, waiting);
        check(await(new Condition() { public boolean holds() { return tm.getStatuses().size() == 3; } }, 10000), "the supervised reaction");

        System.out.println("== results");
        System.out.println("operations performed on " + server.instance.getKey() + ": " + server.getOperations());
        System.out.println("task statuses submitted to task management (30 = succeeded, 10 = failed):");
        for (ActionPlanStatus status : tm.getStatuses()) {
            System.out.println("  " + status);
        }
        System.out.println(StatusSender.getPublishedStatus(server.instance.getKey()));
        rm.destroyReactionManager();
    }
}
