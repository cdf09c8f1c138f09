// Stand-in for the application server's PMI catalogue, com.ibm.ws.xd.pmi.async.helpers.PmiHelper:
// the statistic id of a metric of a PMI module, -1 if unknown.
package com.ibm.ws.xd.pmi.async.helpers;

import java.util.HashMap;
import java.util.Map;

public final class PmiHelper {
    private static final Map<String, Integer> IDS = new HashMap<String, Integer>();

    static {
        add("jvmRuntimeModule", "totalMemory 1, freeMemory 2, usedMemory 3, upTime 4");
        add("systemModule", "cpuUtilization 1, avgCpuUtilization 2, freeMemory 3");
        add("xdProcessModule", "processOverallCpu 1, processRecentCpu 2, processResidentMemory 3, processTotalMemory 4");
        add("threadPoolModule", "threadCreates 1, threadDestroys 2, activeThreads 3, poolSize 4, percentMaxed 5, "
            + "declaredThreadHung 6, declaredThreadHangCleared 7, concurrentlyHungThreads 8, activeTime 9");
        add("webAppModule", "numLoadedServlets 1, numReloads 2, totalRequests 11, concurrentRequests 12, "
            + "responseTime 13, numErrors 14");
        add("connectionPoolModule", "numCreates 1, numDestroys 2, numAllocates 3, numReturns 4, poolSize 5, "
            + "freePoolSize 6, concurrentWaiters 7, faults 8, percentUsed 9, percentMaxed 10, avgUseTime 12, "
            + "avgWaitTime 13, numManagedConnections 14, numConnectionHandles 15, prepStmtCacheDiscards 21, "
            + "jdbcOperationTimer 22");
        add("beanModule", "creates 1, removes 2, activates 3, passivates 4, instantiates 5, destroys 6, loads 7, "
            + "stores 8, readyCount 9, concurrentLives 10, totalMethodCalls 11, avgMethodRt 12, avgCreateTime 14, "
            + "avgRemoveTime 15, activeMethods 18, getsFromPool 19, getsFound 20, returnsToPool 21, "
            + "returnsDiscarded 22, drainsFromPool 23, avgDrainSize 24, poolSize 25, messageCount 26, "
            + "messageBackoutCount 27, avgSrvSessionWaitTime 28, serverSessionUsage 29, activationTime 30, "
            + "passivationTime 31, loadTime 32, storeTime 33, passivationCount 34, methods.methodCalls 51, "
            + "methods.methodRt 52, methods.methodLoad 53");
    }

    private PmiHelper() {
    }

    private static void add(String module, String table) {
        for (String entry : table.split(", ")) {
            String[] metricAndId = entry.split(" ");
            IDS.put(module + "#" + metricAndId[0], Integer.valueOf(metricAndId[1]));
        }
    }

    public static int getStatisticId(String module, String metric) {
        Integer id = IDS.get(module + "#" + metric);
        return id == null ? -1 : id;
    }
}
