/*
 * Holds fixed in-memory tables of the PMI modules and metric names that custom health rules may
 * name, and of the ODR metric names usable by cell and server rules. The static initializer fills
 * every table once, and the shown methods only read them afterwards. Validation callers ask
 * whether a module is known, explicitly rejected or allowed on non-WAS servers, and whether a
 * metric belongs to a module or to an ODR rule kind. Metric names become numeric ids (PMI ids
 * through PmiHelper, ODR ids through a name chain), ids become statistic categories, and
 * categories become a cumulative flag. The last method reads a server's type from configuration
 * and checks it while holding server credentials.
 */
package com.ibm.ws.xd.hmm.customsensor;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ejs.ras.TraceNLS;
import com.ibm.websphere.management.exception.RepositoryException;
import com.ibm.ws.xd.admin.utils.ConfigUtils;
import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.pmi.async.helpers.PmiHelper;
import com.ibm.ws.xd.util.MiddlewareServerHelper;
import com.ibm.ws.xd.util.SecurityHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * Utility class for dealing with custom health policies. Provides access to some administrative actions and statically maintains information about supported PMI modules/attributes.
 */
public class CustomHealthPolicyUtils {

    // NLS
    private static final TraceComponent tc = Tr.register(CustomHealthPolicyUtils.class, "HealthMan",
            "com.ibm.ws.xd.hmm.nls.Messages");

    // NLS tool used to access error messages
    public static final TraceNLS exceptionNls = TraceNLS.getTraceNLS("com.ibm.ws.xd.hmm.nls.Messages");

    // NLS tool used to access runtime text
    public final static TraceNLS textNls = TraceNLS.getTraceNLS("com.ibm.ws.xd.hmm.nls.HmmText");

    // Maintained for validation. Supported PMI metrics, keyed by PMI module name.
    private static HashMap<String, HashSet<String>> pmiMetrics = new HashMap<String, HashSet<String>>();

    // Maintained for validation. ODR metrics that can be used by a cell rule.
    private static HashSet<String> odrCellMetrics;

    // Maintained for validation. ODR metrics that can be used by a server rule.
    private static HashSet<String> odrServerMetrics;

    // Maintained for validation. Defines unsupported pmi modules
    private static HashSet<String> unsupportedPmiModules;

    // Maintained for validation. Defines pmi modules supported on non-WAS servers
    private static HashSet<String> nonWASPmiModules;

    public static final String NON_WAS = "NON_WAS";

    public static final String WAS = "WAS";

    // The following variables define integral values for the different categories of PMI metrics
    public static final int STATISTIC_COUNT = 2;

    /**
     * Only xdProcessModule ids 1 and 2 map to this category in getPmiMetricType. Category codes
     * start at 2 because -1 is the unknown result of every lookup below, so no code here maps to 0
     * or 1.
     */
    public static final int STATISTIC_DOUBLE = 3;

    /**
     * Outside the systemModule, jvmRuntimeModule and xdProcessModule special cases, both
     * isCumulative methods count this category as cumulative.
     */
    public static final int STATISTIC_TIME = 4;

    /**
     * The default branch of isCumulativePmiMetric treats this category as non-cumulative, for
     * example connectionPoolModule ids 5 and 6.
     */
    public static final int STATISTIC_BOUNDED_RANGE = 5;

    /**
     * The third cumulative category; only beanModule id 24 and systemModule id 2 map here.
     */
    public static final int STATISTIC_AVERAGE = 6;

    /**
     * Like the bounded range, this falls outside the cumulative set in the default branch of
     * isCumulativePmiMetric.
     */
    public static final int STATISTIC_RANGE = 7;

    // The following variables define integral values for ODR metrics that can be used by a server/cell rule
    public static final byte ODR_DEPARTS = 0;
    public static final byte ODR_WAIT_TIME = 1;
    public static final byte ODR_RESP_TIME = 2;
    public static final byte ODR_SERVICE_TIME = 3;
    public static final byte ODR_SERVICED = 4;
    public static final byte ODR_TIMEOUTS = 5;
    public static final byte ODR_ERRORS = 6;
    public static final byte ODR_CURRENT_EXEC = 7;
    /**
     * Equals the count of ids 0 to 7 above, which are the same eight names held in
     * odrServerMetrics, so an id below this value is usable by a server rule.
     */
    public static final int NUM_ODR_SERVER_STATS = 8;

    // The following variables define integral values for ODR metrics that can only be used by a cell rule
    public static final byte ODR_ARRIVALS = 8;
    /**
     * Cell-only ids continue straight after the server ids, so one 0 to 13 range indexes every ODR
     * metric.
     */
    public static final byte ODR_QOVERFLOW_DROPS = 9;
    public static final byte ODR_QLEN = 10;
    public static final byte ODR_QDROPS = 11;
    public static final byte ODR_DELAYED = 12;
    public static final byte ODR_CURRENT_Q_LENGTH = 13;
    /**
     * Ids 0 to 13 together cover all fourteen names in odrCellMetrics, so this count is one past
     * the highest id.
     */
    public static final int NUM_ODR_CELL_STATS = 14;

    static {
        // PMI module names
        String beanModule = "beanModule";
        // The same local names serve as the seven pmiMetrics keys and as the nonWASPmiModules
        // entries, which keeps the two tables spelled alike.
        String connectionPoolModule = "connectionPoolModule";
        String jvmRuntimeModule = "jvmRuntimeModule";
        String threadPoolModule = "threadPoolModule";
        String webAppModule = "webAppModule";
        String systemModule = "systemModule";
        String xdProcessModule = "xdProcessModule";

        // EJB
        HashSet<String> beanModuleMetrics = new HashSet<String>();
        // validPmiMetric compares names exactly, so case and the dotted method-level form such as
        // methods.methodRt must match the rule's text.
        beanModuleMetrics.add("creates");
        beanModuleMetrics.add("removes");
        beanModuleMetrics.add("activates");
        beanModuleMetrics.add("passivates");
        beanModuleMetrics.add("instantiates");
        beanModuleMetrics.add("destroys");
        beanModuleMetrics.add("loads");
        beanModuleMetrics.add("stores");
        beanModuleMetrics.add("readyCount");
        beanModuleMetrics.add("concurrentLives");
        beanModuleMetrics.add("totalMethodCalls");
        beanModuleMetrics.add("avgMethodRt");
        beanModuleMetrics.add("avgCreateTime");
        beanModuleMetrics.add("avgRemoveTime");
        beanModuleMetrics.add("activeMethods");
        beanModuleMetrics.add("getsFromPool");
        beanModuleMetrics.add("getsFound");
        beanModuleMetrics.add("returnsToPool");
        beanModuleMetrics.add("returnsDiscarded");
        beanModuleMetrics.add("drainsFromPool");
        beanModuleMetrics.add("avgDrainSize");
        beanModuleMetrics.add("poolSize");
        beanModuleMetrics.add("messageCount");
        beanModuleMetrics.add("messageBackoutCount");
        beanModuleMetrics.add("avgSrvSessionWaitTime");
        beanModuleMetrics.add("serverSessionUsage");
        beanModuleMetrics.add("activationTime");
        beanModuleMetrics.add("passivationTime");
        beanModuleMetrics.add("loadTime");
        beanModuleMetrics.add("storeTime");
        beanModuleMetrics.add("passivationCount");
        beanModuleMetrics.add("methods.methodCalls");
        beanModuleMetrics.add("methods.methodRt");
        beanModuleMetrics.add("methods.methodLoad");
        // put stores this set object itself under the module name, so any later change to it would
        // show through pmiMetrics.
        pmiMetrics.put(beanModule, beanModuleMetrics);

        // Connection Pool
        HashSet<String> connectionPoolMetrics = new HashSet<String>();
        connectionPoolMetrics.add("numCreates");
        connectionPoolMetrics.add("numDestroys");
        connectionPoolMetrics.add("numAllocates");
        connectionPoolMetrics.add("numReturns");
        connectionPoolMetrics.add("poolSize");
        connectionPoolMetrics.add("freePoolSize");
        connectionPoolMetrics.add("concurrentWaiters");
        connectionPoolMetrics.add("faults");
        connectionPoolMetrics.add("percentUsed");
        connectionPoolMetrics.add("percentMaxed");
        connectionPoolMetrics.add("avgUseTime");
        connectionPoolMetrics.add("avgWaitTime");
        connectionPoolMetrics.add("numManagedConnections");
        connectionPoolMetrics.add("numConnectionHandles");
        connectionPoolMetrics.add("prepStmtCacheDiscards");
        connectionPoolMetrics.add("jdbcOperationTimer");
        pmiMetrics.put(connectionPoolModule, connectionPoolMetrics);

        // JVM
        HashSet<String> jvmRuntimeMetrics = new HashSet<String>();
        jvmRuntimeMetrics.add("totalMemory");
        jvmRuntimeMetrics.add("freeMemory");
        jvmRuntimeMetrics.add("usedMemory");
        jvmRuntimeMetrics.add("upTime");
        pmiMetrics.put(jvmRuntimeModule, jvmRuntimeMetrics);

        // System
        HashSet<String> systemMetrics = new HashSet<String>();
        systemMetrics.add("cpuUtilization");
        systemMetrics.add("avgCpuUtilization");
        systemMetrics.add("freeMemory");
        pmiMetrics.put(systemModule, systemMetrics);

        // Thread Pool
        HashSet<String> threadPoolMetrics = new HashSet<String>();
        threadPoolMetrics.add("threadCreates");
        threadPoolMetrics.add("threadDestroys");
        threadPoolMetrics.add("activeThreads");
        threadPoolMetrics.add("poolSize");
        threadPoolMetrics.add("percentMaxed");
        threadPoolMetrics.add("declaredThreadHung");
        threadPoolMetrics.add("declaredThreadHangCleared");
        threadPoolMetrics.add("concurrentlyHungThreads");
        threadPoolMetrics.add("activeTime");
        pmiMetrics.put(threadPoolModule, threadPoolMetrics);

        // Web Application
        HashSet<String> webAppMetrics = new HashSet<String>();
        webAppMetrics.add("numLoadedServlets");
        webAppMetrics.add("numReloads");
        webAppMetrics.add("totalRequests");
        webAppMetrics.add("concurrentRequests");
        webAppMetrics.add("responseTime");
        webAppMetrics.add("numErrors");
        pmiMetrics.put(webAppModule, webAppMetrics);

        // Process-level metrics. Together with jvmRuntimeModule and systemModule, this module is
        // also listed as allowed on non-WAS servers.
        HashSet<String> xdProcessMetrics = new HashSet<String>();
        xdProcessMetrics.add("processOverallCpu");
        xdProcessMetrics.add("processRecentCpu");
        xdProcessMetrics.add("processResidentMemory");
        xdProcessMetrics.add("processTotalMemory");
        pmiMetrics.put(xdProcessModule, xdProcessMetrics);

        // Modules that will not be recognized
        unsupportedPmiModules = new HashSet<String>();
        // Kept apart from pmiMetrics so that validation can tell an explicitly rejected module
        // from one that is simply unknown; none of these names is a pmiMetrics key.
        unsupportedPmiModules.add("pmi");
        unsupportedPmiModules.add("cacheModule");
        unsupportedPmiModules.add("j2cModule");
        unsupportedPmiModules.add("transactionModule");
        unsupportedPmiModules.add("transactionModule");
        unsupportedPmiModules.add("servletSessionsModule");
        unsupportedPmiModules.add("wsgwModule");
        unsupportedPmiModules.add("wlmModule.server");
        unsupportedPmiModules.add("wlmModule.client");
        unsupportedPmiModules.add("webServicesModule");

        // Non-WAS Pmi modules
        nonWASPmiModules = new HashSet<String>();
        // Each entry here is also a pmiMetrics key, so a module allowed on non-WAS servers is
        // always a supported one.
        nonWASPmiModules.add(jvmRuntimeModule);
        nonWASPmiModules.add(systemModule);
        nonWASPmiModules.add(xdProcessModule);

        // ODR Cell Stats
        odrCellMetrics = new HashSet<String>();
        // Holds all fourteen ODR names, and getOdrMetricId maps each of them to an id from 0 to
        // 13.
        odrCellMetrics.add("currentQueueLength");
        odrCellMetrics.add("arrivals");
        odrCellMetrics.add("departs");
        odrCellMetrics.add("queueOverflowDrops");
        odrCellMetrics.add("avgQueueLength");
        odrCellMetrics.add("waitTime");
        odrCellMetrics.add("responseTime");
        odrCellMetrics.add("serviceTime");
        odrCellMetrics.add("serviced");
        odrCellMetrics.add("timeouts");
        odrCellMetrics.add("errors");
        odrCellMetrics.add("queueDrops");
        odrCellMetrics.add("delayed");
        odrCellMetrics.add("currentlyExecuting");

        // ODR Server Stats
        odrServerMetrics = new HashSet<String>();
        // The eight server-usable names, a subset of the cell set, mapping to ids 0 to 7.
        odrServerMetrics.add("departs");
        odrServerMetrics.add("waitTime");
        odrServerMetrics.add("responseTime");
        odrServerMetrics.add("serviceTime");
        odrServerMetrics.add("serviced");
        odrServerMetrics.add("timeouts");
        odrServerMetrics.add("errors");
        odrServerMetrics.add("currentlyExecuting");
    }

    /**
     * <p>
     * Method supportedPmiModules.
     * 
     * @return Returns the pmi modules recognized by the system.
     */
    public static String[] supportedPmiModules() {
        // Sizes the array from the key count and fills it in one pass of the key iterator. Its
        // order is therefore HashMap iteration order, not insertion order, and with the tables
        // above it holds seven names in a new array on each call.
        String[] modules = new String[pmiMetrics.keySet().size()];
        Iterator<String> i = pmiMetrics.keySet().iterator();
        for (int x = 0; x < modules.length; x++) {
            modules[x] = i.next();
        }
        return modules;
    }

    /**
     * Method supportedPmiModule.
     * 
     * @param module
     * @return Returns true if the specified pmi module is recognized by the system, false otherwise.
     */
    public static boolean supportedPmiModule(String module) {
        // A null module gives false, since HashMap accepts null lookups and no null key is stored.
        return pmiMetrics.containsKey(module);
    }

    /**
     * <p>
     * Method unsupportedPmiModule.
     * 
     * @param module
     * @return Returns true if the specified pmi module is explicitly unsupported.
     */
    public static boolean unsupportedPmiModule(String module) {
        // Checks only the explicit rejection list. A name found neither here nor in pmiMetrics
        // gives false from both this method and supportedPmiModule.
        return unsupportedPmiModules.contains(module);
    }

    /**
     * Method supportedNonWASPmiModule.
     * 
     * @param module
     * @return Returns true if the specified pmi module is supported on non-WAS servers.
     */
    public static boolean supportedNonWASPmiModule(String module) {
        // True only for jvmRuntimeModule, systemModule and xdProcessModule.
        return nonWASPmiModules.contains(module);
    }

    /**
     * <p>
     * Method supportedPmiMetrics.
     * 
     * @return Returns all pmi metrics recognized by the system.
     */
    public static String[] supportedPmiMetrics() {
        // Flattens every module's set into one list without removing repeats across modules.
        // poolSize appears three times (bean, connection pool, thread pool), and freeMemory and
        // percentMaxed appear twice each.
        Vector<String> supportedMetrics = new Vector<String>();
        Iterator<String> i = pmiMetrics.keySet().iterator();
        while (i.hasNext()) {
            HashSet<String> metrics = pmiMetrics.get(i.next());
            Iterator<String> j = metrics.iterator();
            while (j.hasNext()) {
                supportedMetrics.add(j.next());
            }
        }
        // The empty array only gives toArray the element type; toArray then returns a new array of
        // the list's size.
        String[] metrics = {};
        return supportedMetrics.toArray(metrics);
    }

    /**
     * Method supportedPmiMetrics.
     * 
     * @param module
     * @return Returns all pmi metrics recognized by the system that are related to the specified module. Returns null if the specified module is not supported.
     */
    public static String[] supportedPmiMetrics(String module) {
        // containsKey is checked first, so an unknown or null module returns null instead of
        // failing when the array is sized. Callers must check for null before using the result.
        if (pmiMetrics.containsKey(module)) {
            HashSet<String> metrics = pmiMetrics.get(module);
            // Copies the names into a new array, so callers can't alter the shared set through the
            // result.
            String[] returnMetrics = new String[metrics.size()];
            Iterator<String> j = metrics.iterator();
            for (int x = 0; x < returnMetrics.length; x++) {
                returnMetrics[x] = j.next();
            }
            return returnMetrics;
        } else {
            return null;
        }
    }

    /**
     * Method validPmiMetric.
     * 
     * @param module
     * @param metric
     * @return Return true if the metric is valid for the specified module.
     */
    public static boolean validPmiMetric(String module, String metric) {
        // An unknown module gives false before any lookup. For a known module the answer is exact,
        // case-sensitive set membership: (jvmRuntimeModule, usedMemory) is true, but
        // (systemModule, usedMemory) is false.
        if (pmiMetrics.containsKey(module)) {
            HashSet<String> metrics = pmiMetrics.get(module);
            Iterator<String> j = metrics.iterator();
            return metrics.contains(metric);
        } else {
            return false;
        }
    }

    /**
     * Hands the name-to-id lookup to PmiHelper. Unlike the checks above, it does not consult
     * pmiMetrics.
     */
    public static int getPmiStatisticId(String module, String metric) {
        return PmiHelper.getStatisticId(module, metric);
    }

    /**
     * Method supportedOdrCellMetrics.
     * 
     * @return Returns the supported ODR Cell metrics
     */
    public static String[] supportedOdrCellMetrics() {
        // Same copy pattern as supportedPmiModules: fourteen names in HashSet order, in a new
        // array on each call.
        String[] metrics = new String[odrCellMetrics.size()];
        Iterator<String> i = odrCellMetrics.iterator();
        for (int x = 0; x < metrics.length; x++) {
            metrics[x] = i.next();
        }
        return metrics;
    }

    /**
     * Method supportedOdrServerMetrics.
     * 
     * @return Returns the supported ODR Server metrics
     */
    public static String[] supportedOdrServerMetrics() {
        // Eight names in HashSet order, in a new array on each call.
        String[] metrics = new String[odrServerMetrics.size()];
        Iterator<String> i = odrServerMetrics.iterator();
        for (int x = 0; x < metrics.length; x++) {
            metrics[x] = i.next();
        }
        return metrics;
    }

    /**
     * Method validOdrCellMetric.
     * 
     * @param metric
     * @return Returns true if the specified metric is valid for an ODR Cell rule
     */
    public static boolean validOdrCellMetric(String metric) {
        // Exact match against all fourteen cell names, so every server metric also passes.
        return odrCellMetrics.contains(metric);
    }

    /**
     * Method validOdrServerMetric.
     * 
     * @param metric
     * @return Returns true if the specified metric is valid for an ODR Server rule
     */
    public static boolean validOdrServerMetric(String metric) {
        // Cell-only names such as arrivals or queueDrops return false here.
        return odrServerMetrics.contains(metric);
    }

    /**
     * Method getPmiMetricType.
     * 
     * @param module
     * @param statisticId
     * @return The statistic category of the metric, or -1 if unknown.
     */
    public static int getPmiMetricType(String module, int statisticId) {
        // Get the metric type
        if (module.equals("beanModule")) {
            // Maps the module's numeric statistic id to a category, and ids not listed, such as
            // 13, 16 or 17, fall to default and give -1. For example, id 24 gives
            // STATISTIC_AVERAGE (6) and id 9 gives STATISTIC_RANGE (7). A null module throws
            // NullPointerException at the first equals, because module is the receiver.
            switch (statisticId) {
                case 1:
                    return STATISTIC_COUNT;
                case 2:
                    return STATISTIC_COUNT;
                case 3:
                    return STATISTIC_COUNT;
                case 4:
                    return STATISTIC_COUNT;
                case 5:
                    return STATISTIC_COUNT;
                case 6:
                    return STATISTIC_COUNT;
                case 7:
                    return STATISTIC_COUNT;
                case 8:
                    return STATISTIC_COUNT;
                case 9:
                    return STATISTIC_RANGE;
                case 10:
                    return STATISTIC_RANGE;
                case 11:
                    return STATISTIC_COUNT;
                case 12:
                    return STATISTIC_TIME;
                case 14:
                    return STATISTIC_TIME;
                case 15:
                    return STATISTIC_TIME;
                case 18:
                    return STATISTIC_RANGE;
                case 19:
                    return STATISTIC_COUNT;
                case 20:
                    return STATISTIC_COUNT;
                case 21:
                    return STATISTIC_COUNT;
                case 22:
                    return STATISTIC_COUNT;
                case 23:
                    return STATISTIC_COUNT;
                case 24:
                    return STATISTIC_AVERAGE;
                case 25:
                    return STATISTIC_RANGE;
                case 26:
                    return STATISTIC_COUNT;
                case 27:
                    return STATISTIC_COUNT;
                case 28:
                    return STATISTIC_TIME;
                case 29:
                    return STATISTIC_RANGE;
                case 30:
                    return STATISTIC_TIME;
                case 31:
                    return STATISTIC_TIME;
                case 32:
                    return STATISTIC_TIME;
                case 33:
                    return STATISTIC_TIME;
                case 34:
                    return STATISTIC_RANGE;
                case 51:
                    return STATISTIC_COUNT;
                case 52:
                    return STATISTIC_TIME;
                case 53:
                    return STATISTIC_RANGE;
                default:
                    return -1;
            }
        } else if (module.equals("connectionPoolModule")) {
            // Ids 11 and 16 to 20 are listed but still give -1, the same result as an unlisted id,
            // so they count as unknown categories.
            switch (statisticId) {
                case 1:
                    return STATISTIC_COUNT;
                case 2:
                    return STATISTIC_COUNT;
                case 3:
                    return STATISTIC_COUNT;
                case 4:
                    return STATISTIC_COUNT;
                case 5:
                    return STATISTIC_BOUNDED_RANGE;
                case 6:
                    return STATISTIC_BOUNDED_RANGE;
                case 7:
                    return STATISTIC_RANGE;
                case 8:
                    return STATISTIC_COUNT;
                case 9:
                    return STATISTIC_RANGE;
                case 10:
                    return STATISTIC_RANGE;
                case 11:
                    return -1;
                case 12:
                    return STATISTIC_TIME;
                case 13:
                    return STATISTIC_TIME;
                case 14:
                    return STATISTIC_COUNT;
                case 15:
                    return STATISTIC_COUNT;
                case 16:
                    return -1;
                case 17:
                    return -1;
                case 18:
                    return -1;
                case 19:
                    return -1;
                case 20:
                    return -1;
                case 21:
                    return STATISTIC_COUNT;
                case 22:
                    return STATISTIC_TIME;
                default:
                    return -1;
            }
        } else if (module.equals("threadPoolModule")) {
            // Ids 3 to 5 are bounded ranges, which isCumulativePmiMetric treats as non-cumulative
            // for this module.
            switch (statisticId) {
                case 1:
                    return STATISTIC_COUNT;
                case 2:
                    return STATISTIC_COUNT;
                case 3:
                    return STATISTIC_BOUNDED_RANGE;
                case 4:
                    return STATISTIC_BOUNDED_RANGE;
                case 5:
                    return STATISTIC_BOUNDED_RANGE;
                case 6:
                    return STATISTIC_COUNT;
                case 7:
                    return STATISTIC_COUNT;
                case 8:
                    return STATISTIC_RANGE;
                case 9:
                    return STATISTIC_TIME;
                default:
                    return -1;
            }
        } else if (module.equals("jvmRuntimeModule")) {
            // Only id 1 is a bounded range and ids 2 to 4 are counts. Even so,
            // isCumulativePmiMetric returns false for every jvmRuntimeModule metric, whatever
            // category this returns.
            switch (statisticId) {
                case 1:
                    return STATISTIC_BOUNDED_RANGE;
                case 2:
                    return STATISTIC_COUNT;
                case 3:
                    return STATISTIC_COUNT;
                case 4:
                    return STATISTIC_COUNT;
                default:
                    return -1;
            }
        } else if (module.equals("systemModule")) {
            // Id 2 is the average category, but isCumulativePmiMetric decides for this module by
            // metric name rather than by this category.
            switch (statisticId) {
                case 1:
                    return STATISTIC_COUNT;
                case 2:
                    return STATISTIC_AVERAGE;
                case 3:
                    return STATISTIC_COUNT;
                default:
                    return -1;
            }
        } else if (module.equals("webAppModule")) {
            // Ids jump from 2 to 11, so ids 3 to 10 return -1.
            switch (statisticId) {
                case 1:
                    return STATISTIC_COUNT;
                case 2:
                    return STATISTIC_COUNT;
                case 11:
                    return STATISTIC_COUNT;
                case 12:
                    return STATISTIC_RANGE;
                case 13:
                    return STATISTIC_TIME;
                case 14:
                    return STATISTIC_COUNT;
                default:
                    return -1;
            }
        } else if (module.equals("xdProcessModule")) {
            // Ids 1 and 2 are the only STATISTIC_DOUBLE results in this method.
            switch (statisticId) {
                case 1:
                    return STATISTIC_DOUBLE;
                case 2:
                    return STATISTIC_DOUBLE;
                case 3:
                    return STATISTIC_COUNT;
                case 4:
                    return STATISTIC_COUNT;
                default:
                    return -1;
            }
        }

        // Reached only for a module with no branch above, meaning any name outside these seven.
        // Unknown modules and unknown ids therefore share the -1 result.
        return -1;
    }

    /**
     * Maps an ODR metric name to its byte id by exact string comparison, and an unknown name gives
     * -1, which fits in a byte. A null metric throws NullPointerException at the first equals. For
     * example, avgQueueLength gives ODR_QLEN (10), a cell-only id.
     */
    public static byte getOdrMetricId(String metric) {
        if (metric.equals("arrivals"))
            return ODR_ARRIVALS;
        else if (metric.equals("departs"))
            return ODR_DEPARTS;
        else if (metric.equals("queueOverflowDrops"))
            return ODR_QOVERFLOW_DROPS;
        else if (metric.equals("avgQueueLength"))
            return ODR_QLEN;
        else if (metric.equals("waitTime"))
            return ODR_WAIT_TIME;
        else if (metric.equals("responseTime"))
            return ODR_RESP_TIME;
        else if (metric.equals("serviceTime"))
            return ODR_SERVICE_TIME;
        else if (metric.equals("serviced"))
            return ODR_SERVICED;
        else if (metric.equals("timeouts"))
            return ODR_TIMEOUTS;
        else if (metric.equals("errors"))
            return ODR_ERRORS;
        else if (metric.equals("queueDrops"))
            return ODR_QDROPS;
        else if (metric.equals("delayed"))
            return ODR_DELAYED;
        else if (metric.equals("currentlyExecuting"))
            return ODR_CURRENT_EXEC;
        else if (metric.equals("currentQueueLength"))
            return ODR_CURRENT_Q_LENGTH;
        else
            return -1;
    }

    /**
     * Maps an ODR id to a statistic category, returning the int constants as bytes; this compiles
     * because they are constants that fit. Only the count and time categories occur, and ODR_QLEN
     * (10) is the one cell-only id mapped to time. Example: waitTime gives id 1, which gives
     * STATISTIC_TIME (4), while a -1 from getOdrMetricId falls to default and stays -1.
     */
    public static byte getOdrMetricType(int metricId) {
        switch (metricId) {
            case ODR_DEPARTS:
                return STATISTIC_COUNT;
            case ODR_WAIT_TIME:
                return STATISTIC_TIME;
            case ODR_RESP_TIME:
                return STATISTIC_TIME;
            case ODR_SERVICE_TIME:
                return STATISTIC_TIME;
            case ODR_SERVICED:
                return STATISTIC_COUNT;
            case ODR_TIMEOUTS:
                return STATISTIC_COUNT;
            case ODR_ERRORS:
                return STATISTIC_COUNT;
            case ODR_CURRENT_EXEC:
                return STATISTIC_COUNT;
            case ODR_ARRIVALS:
                return STATISTIC_COUNT;
            case ODR_QOVERFLOW_DROPS:
                return STATISTIC_COUNT;
            case ODR_QLEN:
                return STATISTIC_TIME;
            case ODR_QDROPS:
                return STATISTIC_COUNT;
            case ODR_DELAYED:
                return STATISTIC_COUNT;
            case ODR_CURRENT_Q_LENGTH:
                return STATISTIC_COUNT;
            default:
                return -1;
        }
    }

    /**
     * Returns true if metric is a cumulative metric.
     * 
     * @param module
     * @param metric
     * @param type
     * @return true if the metric is cumulative
     */
    public static boolean isCumulativePmiMetric(String module, String metric, int type) {
        // Decides in three steps. For systemModule only the metric name counts and type is
        // ignored, so cpuUtilization with STATISTIC_COUNT gives false while avgCpuUtilization
        // gives true.
        if (module.equals("systemModule")) {
            return metric.equals("avgCpuUtilization");
        } else if (module.equals("jvmRuntimeModule") || module.equals("xdProcessModule")) {
            // JVM and process metrics are never cumulative, whatever category getPmiMetricType
            // returns for them.
            return false;
        } else {
            // For all other modules, counts, times and averages are cumulative, while ranges,
            // bounded ranges, doubles and -1 are not. Example: webAppModule id 13 maps to
            // STATISTIC_TIME, so true, and id 12 maps to STATISTIC_RANGE, so false.
            return (type == STATISTIC_COUNT) || (type == STATISTIC_TIME) || (type == STATISTIC_AVERAGE);
        }
    }

    /**
     * Returns true if metric is a cumulative metric.
     * 
     * @param type
     * @return true if the metric is cumulative
     */
    public static boolean isCumulativeOdrMetric(int type) {
        // Same category test as the default branch above, with no module exceptions.
        // getOdrMetricType returns only count, time or -1, so for its results only unknown ids
        // give false.
        return (type == STATISTIC_COUNT) || (type == STATISTIC_TIME) || (type == STATISTIC_AVERAGE);
    }

    /**
     * Reads the server's type from configuration, then asks MiddlewareServerHelper whether that
     * type is an other server. Both configuration failures are logged through tc and return false,
     * so a server whose type can't be read is reported as WAS.
     */
    public static boolean isNonWAS(ServerKey serverKey) {
        String serverType = null;

        try {
            serverType = ConfigUtils.getServerType(serverKey);
        } catch (RepositoryException e) {
            Tr.error(tc, "Error while getting server type for " + serverKey.toString() + ": " + e.getMessage());
            return false;
        } catch (IOException e) {
            Tr.error(tc, "Error while getting server type for " + serverKey.toString() + ": " + e.getMessage());
            return false;
        }

        SecurityHelper.Subject origSubject = null;

        // The subject returned by pushServerCredentials is passed back to popServerCredentials
        // after the check. This pairs one push with one pop around only the isOtherServer call,
        // and the configuration read above runs outside that pair.
        origSubject = SecurityHelper.pushServerCredentials();

        boolean isNonWAS = MiddlewareServerHelper.isOtherServer(serverType);

        SecurityHelper.popServerCredentials(origSubject);

        return isNonWAS;
    }

}
