package com.ibm.ws.xd.hmm.nls;

import java.util.ListResourceBundle;

/**
 * French translations for resources in the HMM bundle.
 */
public class HmmText_fr extends ListResourceBundle {

	/**
	 * ResourceBundle calls this when a key is first looked up and builds its own key map from the
	 * rows. The result therefore must not be null and must hold only two-element rows with a
	 * String key.
	 */
	public Object[][] getContents() {
		// The static array is set when the class initializes, before any instance can call this,
		// so the field being declared after the method has no effect on its value.
		return resources;
	}

    private static final Object[][] resources = {
        /*
         * XML Descriptions and labels of Metrics, Conditions, Reactions, User Options.
         * Any elements of a configuration XML doc that are displayed in user-displayable strings.
         * Does NOT include "help" descriptions.
         */
        /*
         * Metric names and descriptions.
         */
		{ "PMIMetric_FromServerStart", "M\u00e9trique PMI : \u00e0 partir du d\u00e9marrage du serveur" },
		{ "PMIMetric_FromLastInterval", "M\u00e9trique PMI : dernier intervalle rapport\u00e9" },
		{ "MBeanAttributeMetric_TypeLong", "M\u00e9trique d'attribut MBean : type de retour Long" },
		{ "MBeanAttributeMetric_TypeString", "M\u00e9trique d'attribut MBean : type de retour Cha\u00eene" },
		{ "MBeanOperationMetric_TypeLong", "M\u00e9trique d'une op\u00e9ration invoqu\u00e9e sur un MBean : type de retour Long" },
		{ "MBeanOperationMetric_TypeString", "M\u00e9trique d'une op\u00e9ration invoqu\u00e9e sur un MBean : type de retour Cha\u00eene" },
		{ "ODRServerMetric_FromServerStart", "M\u00e9trique de niveau serveur ODR : \u00e0 partir du d\u00e9marrage du serveur" },
		{ "ODRServerMetric_FromLastInterval", "M\u00e9trique de niveau serveur ODR : dernier intervalle rapport\u00e9" },
		{ "ODRCellMetric_FromServerStart", "M\u00e9trique de niveau cellule ODR : \u00e0 partir du d\u00e9marrage de l'ODR" },
		{ "ODRCellMetric_FromLastInterval", "M\u00e9trique de niveau cellule ODR :  dernier intervalle rapport\u00e9" },
		{ "URLReturnCodeMetric", "M\u00e9trique du code retour de l'URL" },

		/*
		 * Reactions.
		 */
		{ "Reaction_Restart", "red\u00e9marrage du serveur" },
		{ "Reaction_HeapDump", "vidage du segment de m\u00e9moire" },
		{ "Reaction_ThreadDump", "vidage des unit\u00e9s d'ex\u00e9cution" },
		{ "Reaction_SetMaintMode", "activation du mode maintenance sur le serveur" },
		{ "Reaction_SetMaintModeBreak",
				"activation du mode maintenance sur le serveur et rupture de l'affinit\u00e9 de session" },
		{ "Reaction_SetMaintModeStop",
				"activation du mode maintenance sur le serveur et arr\u00eat du serveur" },
		{ "Reaction_UnSetMaintMode", "d\u00e9sactivation du mode maintenance sur le serveur" },
		{ "Reaction_Custom", "action personnalis\u00e9e" },

		/**
		 * WORK PROFILING Symptoms: Maximum Concurrent Requests Exceeded.
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 * @param Threshold
		 *            (long)
		 * @param Concurrent
		 *            requests count (long)
		 */
		{ "HMS_Work_Symptom", "Le nombre maximal de demandes a \u00e9t\u00e9 atteint" },
		{ "HMS_Work_Symptom_Policy_Location",
				"Le nombre maximal de demandes indiqu\u00e9 par la r\u00e8gle {0} a \u00e9t\u00e9 atteint par le serveur {1} sur le noeud {2}. La limite est de {3} demandes et le travail courant comporte {4} demandes." },
		/**
		 * MEMORY LEAK Symptoms: Memory Leak Detected.
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 */
		{ "HMS_Leak_Symptom", "Une fuite de m\u00e9moire est soup\u00e7onn\u00e9e." },
		{ "HMS_Leak_Symptom_Policy_Location",
				"La r\u00e8gle {0} du serveur {1} sur le noeud {2} soup\u00e7onne une fuite de m\u00e9moire." },

		/**
		 * Memory Symptoms: memory consumption threshold exceeded.
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 * @param Threshold
		 *            (long)
		 * @param Heap size
		 *            (long)
		 * @param Maximum heap size
		 *            (KB)
		 */
		{ "HMS_Memory_Symptom", "La limite de la consommation de m\u00e9moire a \u00e9t\u00e9 d\u00e9pass\u00e9e" },
		{
				"HMS_Memory_Symptom_Policy_Location",
				"La limite de consommation de la m\u00e9moire indiqu\u00e9e par la r\u00e8gle {0} a \u00e9t\u00e9 d\u00e9pass\u00e9e par le serveur {1} sur le noeud {2}. La limite est de {3} % et la taille actuelle du segment est de {4} % de la valeur maximale de {5} Ko." },
		/**
		 * RESPONSE TIME Symptoms: Response Time Threshold Exceeded.
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 * @param Threshold
		 *            (long)
		 * @param Response
		 *            time (long)
		 */
		{ "HMS_Response_Symptom", "La limite du temps de r\u00e9ponse moyen a \u00e9t\u00e9 d\u00e9pass\u00e9e" },
		{ "HMS_Response_Symptom_Policy_Location",
				"La limite du temps de r\u00e9ponse indiqu\u00e9 par la r\u00e8gle {0} a \u00e9t\u00e9 d\u00e9pass\u00e9 par le serveur {1} sur le noeud {2}.  La limite est de {3} ms et la valeur courante est de {4} ms." },

		/**
		 * TIMEOUT HANG Symptoms: Timeout Percentage Threshold Exceeded and
		 * Threads are Hung.
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 * @param Threshold
		 *            (long)
		 * @param Timeout
		 *            percentage (long)
		 * @param Total Threads hung
		 *            (String).
		 */
		{ "HMS_Timeout_Hang_Symptom", "Les demandes arrivent \u00e0 expiration et les threads sont suspendus." },
		{ "HMS_Timeout_Hang_Symptom_Policy_Location",
				"La limite du d\u00e9lai d''attente de la demande indiqu\u00e9 par la r\u00e8gle {0} a \u00e9t\u00e9 d\u00e9pass\u00e9e par le serveur {1} sur le noeud {2}. La limite est de {3} % et la fraction du d\u00e9lai d''attente est de {4} %.  Il se peut que {5} threads au total soient suspendus." },

		/**
		 * TIMEOUT Symptoms: Timeout Percentage Threshold Exceeded.
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 * @param Threshold
		 *            (long)
		 * @param Timeout
		 *            percentage (long)
		 */
		{ "HMS_Timeout_Symptom", "Les demandes arrivent \u00e0 expiration" },
		{ "HMS_Timeout_Symptom_Policy_Location",
				"La limite du d\u00e9lai d''attente de la demande indiqu\u00e9 par la r\u00e8gle {0} a \u00e9t\u00e9 d\u00e9pass\u00e9e par le serveur {1} sur le noeud {2}. La limite est de {3} % et la fraction du d\u00e9lai d''attente est de {4} %." },
		/**
		 * SERVER AGE Symptoms: Maximum Server Age Threshold Reached.
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 * @param Threshold
		 *            (long)
		 * @param Server age
		 *            (long).
		 */
		{ "HMS_Age_Symptom", "L'anciennet\u00e9 maximale du serveur a \u00e9t\u00e9 atteinte" },
		{ "HMS_Age_Symptom_Policy_Location",
				"L''anciennet\u00e9 maximale du serveur indiqu\u00e9e par la r\u00e8gle {0} a \u00e9t\u00e9 atteinte par le serveur {1} sur le noeud {2}. La limite est de {3} heures et l''anciennet\u00e9 courante est de {4} heures." },

		/**
		 * CUSTOM Symptoms: Custom Health Violation
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 */
		{ "HMS_Custom_Symptom", "Une violation de condition de sant\u00e9 personnalis\u00e9e a \u00e9t\u00e9 d\u00e9tect\u00e9e" },
		{ "HMS_Custom_Symptom_Policy_Location",
				"La r\u00e8gle de sant\u00e9 {0} du serveur {1} soup\u00e7onne l''existence d''une violation de condition de sant\u00e9 sur le noeud {2}." },

		/**
		 * STORM DRAIN Symptoms: Storm Drain Condition
		 * 
		 * @param Policy
		 *            name (String)
		 * @param Server
		 *            name (String)
		 * @param Node
		 *            name (String)
		 * @param Response
		 *            time (long)
		 */
		{ "HMS_Storm_Drain_Symptom",
				"Une diminution significative du temps de r\u00e9ponse et une augmentation consid\u00e9rable de la pond\u00e9ration de routage ont \u00e9t\u00e9 observ\u00e9es" },
		{ "HMS_Storm_Drain_Symptom_Policy_Location",
				"La r\u00e8gle {0} du serveur {1} sur le noeud {2} soup\u00e7onne l''existence d''une condition de drainage incorrecte des demandes. Le temps de r\u00e9ponse moyen est tomb\u00e9 \u00e0 {3} ms." },

		{ "Condition_Level", "niveau de d\u00e9tection" },
		{ "Condition_Level_Aggressive", "\u00e9lev\u00e9" },
		{ "Condition_Level_Conservative", "mod\u00e9r\u00e9" },
		{ "Condition_Level_Normal", "normal" },

		{ "Condition_Type", "type de condition" },
		{ "Condition_Type_Age", "anciennet\u00e9" },
		{ "Condition_Type_Memory", "d\u00e9passement de m\u00e9moire" },
		{ "Condition_Type_MemoryLeak", "fuite de m\u00e9moire" },
		{ "Condition_Type_Response", "temps de r\u00e9ponse" },
		{ "Condition_Type_StormDrain", "drainage incorrect des demandes" },
		{ "Condition_Type_Timeout", "d\u00e9passement du nombre de demandes arriv\u00e9es \u00e0 expiration" },
		{ "Condition_Type_Workload", "charge de travail" },

		{ "Condition_Value_Age", "anciennet\u00e9 maximale" },
		{ "Condition_Value_Memory", "pourcentage de m\u00e9moire utilis\u00e9e" },
		{ "Condition_Value_Requests", "nombre total de demandes" },
		{ "Condition_Value_Response", "temps de r\u00e9ponse" },
		{ "Condition_Value_TimeOverThreshold", "dur\u00e9e de d\u00e9passement du seuil" },
		{ "Condition_Value_Timeout", "pourcentage des demandes arrivant \u00e0 expiration" },

		{ "Decrease", "R\u00e9duire" },
		{ "Increase", "Augmenter" },

		{ "PortNumber", "Num\u00e9ro de port de l'URL " },
		{ "RelativePath", "Chemin d'acc\u00e8s relatif \u00e0 l'URL" },

		{ "Reaction", "r\u00e9action" },

		{ "Reaction_Mode", "mode de r\u00e9action" },
		{ "Reaction_Mode_Automatic", "automatique" },
		{ "Reaction_Mode_Supervised", "supervis\u00e9" },

		{ "Units_Days", "jour(s)" },
		{ "Units_Hours", "heure(s)" },
		{ "Units_Milliseconds", "milliseconde(s)" },
		{ "Units_Minutes", "minute(s)" },
		{ "Units_Seconds", "seconde(s)" },

		/* PMI Metric - common descriptions strings. */
		{ "loads", "Chargements" },
		{ "loadTime", "Temps de chargement (millisecondes)" },
		{ "avgMethodRt", "Temps de r\u00e9ponse moyen de la m\u00e9thode (millisecondes)" },
		{ "timeouts", "Expirations" },
		{ "delayed", "Diff\u00e9r\u00e9" },
		{ "totalMethodCalls", "Nombre total des appels de m\u00e9thode" },
		{ "activeMethods", "Nombre moyen de m\u00e9thodes actives" },
		{ "avgWaitTime", "Temps d'attente moyen (millisecondes)" },
		{ "arrivals", "Arriv\u00e9es" },
		{ "departs", "D\u00e9parts" },
		{ "concurrentLives", "Nombre moyen de beans concurrents actifs " },
		{ "activeTime", "Temps d'activit\u00e9 moyen (millisecondes)" },
		{ "passivationTime", "Temps de d\u00e9sactivation (millisecondes)" },
		{ "passivates", "D\u00e9sactivations" },
		{ "passivationCount", "Nombre de d\u00e9sactivations" },
		{ "activates", "Activations" },
		{ "activationTime", "Temps d'activation (millisecondes)" },
		{ "creates", "Cr\u00e9ations" },
		{ "avgCreateTime", "Temps de cr\u00e9ation moyen (millisecondes)" },
		{ "removes", "Suppressions" },
		{ "avgRemoveTime", "Temps de suppression moyen (millisecondes)" },
		{ "stores", "Stockages" },
		{ "storeTime", "Temps de stockage (millisecondes)" },
		{ "freePoolSize", "Taille du pool libre" },
		{ "faults", "Erreurs" },
		{ "readyCount", "Nombre \u00e0 l'\u00e9tat pr\u00eat" },
		{ "destroys", "Suppressions" },

		{ "concurrentWaiters", "Unit\u00e9s d'ex\u00e9cution en attente de connexion" },
		{ "poolSize", "Taille du pool" },
		{ "percentUsed", "Pourcentage utilis\u00e9" },
		{ "percentMaxed", "Pourcentage d'utilisation moyenne" },
		{ "queueOverflowDrops", "Suppressions de d\u00e9passement de capacit\u00e9 de la file d'attente" },
		{ "queueDrops", "Suppressions de la file d'attente" },

		{ "numLoadedServlets", "Nombre de servlets charg\u00e9s" },
		{ "numReloads", "Nombre de rechargements" },

		{ "getsFound", "Extractions trouv\u00e9es" },
		{ "getsFromPool", "Extractions du pool" },
		{ "returnsDiscarded", "Renvois supprim\u00e9s" },
		{ "drainsFromPool", "Nettoyages du pool" },
		{ "avgDrainSize", "Taille moyenne de nettoyage" },

		{ "usedMemory", "M\u00e9moire utilis\u00e9e (Ko)" },
		{ "freeMemory", "M\u00e9moire disponible (Ko)" },
		{ "processResidentMemory", "M\u00e9moire r\u00e9sidente des processus (Ko)" },
		{ "processTotalMemory", "M\u00e9moire totale des processus (Ko)" },

		{ "processRecentCpu", "Utilisation UC des processus : dernier intervalle" },
		{ "processOverallCpu", "Utilisation UC des processus : depuis le d\u00e9marrage du serveur" },

		{ "avgUseTime", "Temps d'utilisation moyen (millisecondes)" },

		/* (Additions to) Metrics names - Module names */
		{ "connectionPoolModule", "Module de pool de connexion" },
		{ "jvmRuntimeModule", "Module d'ex\u00e9cution de la JVM" },
		{ "xdProcessModule", "Module de processus" },
		{ "threadPoolModule", "Module du pool d'unit\u00e9s d'ex\u00e9cution" },
		{ "webAppModule", "Module d'applications Web" },
		{ "systemModule", "Module syst\u00e8me" },
		{ "beanModule", "Module EJB" },

		{ "moduleName", "Nom du module PMI" },
		{ "attributeName", "Nom d'attribut" },
		{ "methodName", "Nom de la m\u00e9thode MBean" },
		{ "onameQueryString", "Cha\u00eene de requ\u00eate de nom d'objet" },

		{ "metricName", "Nom de m\u00e9trique" },

		/* (Additions to) Metric (data item names) descriptions. */
		{ "avgSrvSessionWaitTime", "Temps d'attente moyen d'une session serveur (millisecondes)" },
		{ "serverSessionUsage", "Utilisation de la session serveur (pourcentage)" },
		{ "totalRequests", "Nombre total de demandes" },
		{ "concurrentRequests", "Demandes concurrentes" },
		{ "avgQueueLength", "Longueur moyenne de la file d'attente" },
		{ "currentQueueLength", "Longueur de la file d'attente actuelle" },
		{ "currentlyExecuting", "Requ\u00eates en cours d'ex\u00e9cution" },
		{ "declaredThreadHangCleared", "Nombre d'arr\u00eats d'unit\u00e9s d'ex\u00e9cution effac\u00e9s " },
		{ "declaredThreadHung", "Nombre d'arr\u00eats d'unit\u00e9s d'ex\u00e9cution" },
		{ "concurrentlyHungThreads", "Unit\u00e9s d'ex\u00e9cution suspendues simultan\u00e9ment" },
		{ "responseTime", "Temps de r\u00e9ponse (millisecondes)" },
		{ "jdbcOperationTimer", "Temps JDBC (millisecondes)" },
		{ "upTime", "Temps de fonctionnement (secondes)" },

		{ "messageCount", "Nombre de messages" },
		{ "messageBackoutCount", "Nombre d'annulations de message" },

		/* Connection pool module */
		{ "numManagedConnections", "Nombre de connexions g\u00e9r\u00e9es" },
		{ "numCreates", "Nombre de cr\u00e9ations" },
		{ "numDestroys", "Nombre de suppressions" },
		{ "numAllocates", "Nombre d'allocations" },
		{ "numReturns", "Nombre de renvois" },
		{ "returnsToPool", "Renvois au pool" },
		{ "numConnectionHandles", "Nombre de descripteurs de connexion" },
		{ "waitTime", "Temps d'attente (millisecondes)" },
		{ "prepStmtCacheDiscards", "Suppressions d'instructions pr\u00e9par\u00e9es" },

		/* JVM Runtime module and metrics. */
		{ "totalMemory", "M\u00e9moire totale (Ko)" },

		/* Thread pool metrics */
		{ "activeThreads", "Unit\u00e9s d'ex\u00e9cution actives" },
		{ "threadCreates", "Cr\u00e9ations d'unit\u00e9s d'ex\u00e9cution" },
		{ "threadDestroys", "Suppressions d'unit\u00e9s d'ex\u00e9cution" },

		/* Web application metrics */
		{ "serviced", "Servi" },
		{ "numErrors", "Nombre d'erreurs" },
		{ "errors", "Erreurs" },
		{ "serviceTime", "Temps de service (millisecondes)" },

		/* Bean metrics */
		{ "instantiates", "Instanciations" },

		/* Method metrics */
		{ "methods.methodLoad", "Sous-module de m\u00e9thodes : chargements de m\u00e9thode" },
		{ "methods.methodCalls", "Sous-module de m\u00e9thodes : appels de m\u00e9thode" },
		{ "methods.methodRt", "Sous-module de m\u00e9thodes : temps de r\u00e9ponse de la m\u00e9thode (millisecondes) " },

		/* System module metrics */
		{ "avgCpuUtilization", "Utilisation de l'UC : depuis le d\u00e9marrage du serveur" },
		{ "cpuUtilization", "Utilisation de l'UC : dernier intervalle" }
    };
    
}
