package com.ibm.ws.xd.hmm.nls;

import java.util.ListResourceBundle;

public class HmmText extends ListResourceBundle {

	/* (non-Javadoc)
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	public Object[][] getContents() {
		return resources;
	}

	static private final Object[][] resources = {
		{"Condition_Level", "detection level"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Level_Aggressive", "aggressive"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Level_Conservative", "conservative"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Level_Normal", "normal"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type", "condition type"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Age", "age-based"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Memory", "excessive memory usage"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_MemoryLeak", "memory leak"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Response", "response time"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_StormDrain", "storm drain"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Timeout", "excessive request timeout"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Workload", "workload"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Age", "maximum age"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Memory", "percentage of memory used"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Requests", "total number of requests"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Response", "response time"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_TimeOverThreshold", "time over threshold"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Timeout", "percentage of requests timing out"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Decrease", "Decrease"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Age_Symptom", "The maximum server age has been reached"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Age_Symptom_Policy_Location", "The maximum server age specified by policy {0} was reached by server {1} on node {2}. The limit is {3} hours and the current age is {4} hours."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Custom_Symptom", "A custom health condition violation has been detected"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Custom_Symptom_Policy_Location", "A custom health condition violation is suspected by health policy {0} for server {1} on node {2}."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Leak_Symptom", "A memory leak is suspected"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Leak_Symptom_Policy_Location", "A memory leak is suspected by policy {0} for server {1} on node {2}."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Memory_Symptom", "Memory consumption has exceeded the limit"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Memory_Symptom_Policy_Location", "The memory consumption limit specified by policy {0} was exceeded by server {1} on node {2}. The limit is {3} % and the current heap size is {4} % of the maximum of {5} KB."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Response_Symptom", "Average response time has exceeded the limit"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Response_Symptom_Policy_Location", "The average response time limit specified by policy {0} was exceeded by server {1} on node {2}.  The limit is {3} ms and the current value is {4} ms."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Storm_Drain_Symptom", "A significant decrease in response time and increase in routing weight has been observed"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Storm_Drain_Symptom_Policy_Location", "A storm drain condition is suspected by policy {0} for server {1} on node {2}. The average response time has dropped to {3} ms."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Hang_Symptom", "Requests are timing out and threads are hung"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Hang_Symptom_Policy_Location", "The request timeout limit specified by policy {0} was exceeded by server {1} on node {2}. The limit is {3} % and the current timeout fraction is {4} %.  A total of {5} threads may be hung."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Symptom", "Requests are timing out"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Symptom_Policy_Location", "The request timeout limit specified by policy {0} was exceeded by server {1} on node {2}. The limit is {3} % and the current timeout fraction is {4} %."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Work_Symptom", "The maximum number of requests has been reached"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Work_Symptom_Policy_Location", "The maximum number of requests specified by policy {0} was reached by server {1} on node {2}. The limit is {3} requests and the current work is {4} requests."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Increase", "Increase"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanAttributeMetric_TypeLong", "MBean attribute metric: Long return type"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanAttributeMetric_TypeString", "MBean attribute metric: String return type"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanOperationMetric_TypeLong", "MBean operation metric: Long return type"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanOperationMetric_TypeString", "MBean operation metric: String return type"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRCellMetric_FromLastInterval", "ODR cell level metric: Last reported interval"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRCellMetric_FromServerStart", "ODR cell level metric: From ODR start"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRServerMetric_FromLastInterval", "ODR server level metric: Last reported interval"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRServerMetric_FromServerStart", "ODR server level metric: From server start"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"PMIMetric_FromLastInterval", "PMI metric: Last reported interval"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"PMIMetric_FromServerStart", "PMI metric: From server start"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"PortNumber", "URL port number "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction", "reaction"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Custom", "custom action"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_HeapDump", "heap dump"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Mode", "reaction mode"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Mode_Automatic", "automatic"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Mode_Supervised", "supervised"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Restart", "server restart"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_SetMaintMode", "set server to maintenance mode"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_SetMaintModeBreak", "set server to maintenance mode and break session affinity"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_SetMaintModeStop", "set server to maintenance mode and stop server"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_ThreadDump", "thread dump"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_UnSetMaintMode", "unset server from maintenance mode"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"RelativePath", "URL relative path"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"URLReturnCodeMetric", "URL return code metric"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Days", "days"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Hours", "hours"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Milliseconds", "milliseconds"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Minutes", "minutes"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Seconds", "seconds"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activates", "Activates"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activationTime", "Activation time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activeMethods", "Average concurrent active methods"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activeThreads", "Active threads"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activeTime", "Average active time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"arrivals", "Arrivals"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"attributeName", "Attribute name"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgCpuUtilization", "CPU Utilization: Since server start"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgCreateTime", "Average create time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgDrainSize", "Average drain size"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgMethodRt", "Average method response time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgQueueLength", "Average queue length"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgRemoveTime", "Average remove time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgSrvSessionWaitTime", "Average server session wait time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgUseTime", "Average use time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgWaitTime", "Average wait time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"beanModule", "EJB module"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentLives", "Average concurrent live beans "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentRequests", "Concurrent requests"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentWaiters", "Concurrent waiters"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentlyHungThreads", "Concurrently hung threads"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"connectionPoolModule", "Connection pool module"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"cpuUtilization", "CPU Utilization: Last interval"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"creates", "Creates"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"currentQueueLength", "Current queue length"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"currentlyExecuting", "Currently executing requests"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"declaredThreadHangCleared", "Number of cleared thread stops "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"declaredThreadHung", "Number of thread stops"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"delayed", "Delayed"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"departs", "Departs"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"destroys", "Destroys"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"drainsFromPool", "Drains from pool"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"errors", "Errors"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"faults", "Faults"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"freeMemory", "Free memory (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"freePoolSize", "Free pool size"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"getsFound", "Gets found"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"getsFromPool", "Gets from pool"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"instantiates", "Instantiates"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"jdbcOperationTimer", "JDBC time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"jvmRuntimeModule", "JVM runtime module"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"loadTime", "Load time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"loads", "Loads"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"messageBackoutCount", "Message backout count"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"messageCount", "Message count"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methodName", "MBean method name"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methods.methodCalls", "Methods submodule: Method calls"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methods.methodLoad", "Methods submodule: Method loads"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methods.methodRt", "Methods submodule: Method response time (milliseconds) "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"metricName", "Metric name"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"moduleName", "PMI module name"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numAllocates", "Number of allocates"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numConnectionHandles", "Number of connection handles"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numCreates", "Number of creates"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numDestroys", "Number of destroys"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numErrors", "Number of errors"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numLoadedServlets", "Number of loaded servlets"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numManagedConnections", "Number of managed connections"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numReloads", "Number of reloads"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numReturns", "Number of returns"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"onameQueryString", "Object name query string"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"passivates", "Passivates"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"passivationCount", "Passivation count"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"passivationTime", "Passivation time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"percentMaxed", "Percent maxed"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"percentUsed", "Percent used"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"poolSize", "Pool size"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"prepStmtCacheDiscards", "Prepared statement cache discards"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processOverallCpu", "Process CPU utilization: Since server start"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processRecentCpu", "Process CPU utilization: Last interval"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processResidentMemory", "Process resident memory (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processTotalMemory", "Process total memory (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"queueDrops", "Queue drops"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"queueOverflowDrops", "Queue overflow drops"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"readyCount", "Ready count"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"removes", "Removes"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"responseTime", "Response time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"returnsDiscarded", "Returns discarded"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"returnsToPool", "Returns to pool"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"serverSessionUsage", "Server session usage (percentage)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"serviceTime", "Service time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"serviced", "Serviced"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"storeTime", "Store time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"stores", "Stores"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"systemModule", "System module"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"threadCreates", "Thread creates"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"threadDestroys", "Thread destroys"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"threadPoolModule", "Thread pool module"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"timeouts", "Timeouts"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"totalMemory", "Total memory (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"totalMethodCalls", "Total method calls"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"totalRequests", "Total requests"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"upTime", "Up time (seconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"usedMemory", "Used memory (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"waitTime", "Wait time (milliseconds)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"webAppModule", "Web application module"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"xdProcessModule", "Process module"}, //$NON-NLS-1$ //$NON-NLS-2$
	};

}
