/*
 * Spanish-language text for health monitoring, supplied as a Java ListResourceBundle that maps
 * string keys to display strings. The key/value table holds several groups of entries: a short
 * symptom message and a longer detailed message for each health condition, labels for the health
 * policy user interface (condition types, detection levels, reactions, reaction modes), metric and
 * unit labels, and display names for PMI metric keys. The only method returns the static table,
 * and the ListResourceBundle superclass builds its key lookup from it the first time a key is
 * requested.
 */
package com.ibm.ws.xd.hmm.nls;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle selects this class by its "_es" suffix when the requested locale is
 * Spanish. Any key that is not in this table is looked up in the parent bundle that getBundle
 * chains in, if one exists, so a key missing here does not fail by itself. Keys must exactly match
 * those used by the code that asks for the text, including case and dotted forms such as
 * "methods.methodRt".
 */
public class HmmText_es extends ListResourceBundle {

    /**
     * Returns an array of the contents of this <code>ResourceBundle</code>.
     * 
     * @return the contents of this <code>ResourceBundle</code>.
     */
    @Override
    public Object[][] getContents() {
        // The superclass calls this method lazily, on the first lookup, and copies the pairs into
        // its own map. While it copies, a null key or a null value throws NullPointerException,
        // and when a key appears more than once the later row replaces the earlier one.
        return resources;
    }

    private static final Object[][] resources = {
                                                 //Health Monitoring Messages
                                                 { "HMS_Memory_Symptom", "El consumo de memoria ha superado el l\u00edmite" },
                                                 { "HMS_Memory_Symptom_Policy_Location", "El servidor {1} del nodo {2} ha excedido el l\u00edmite de consumo de memoria especificado por la pol\u00edtica {0}. El l\u00edmite es {3} % y el tama\u00f1o de almacenamiento din\u00e1mico actual es un {4} % del m\u00e1ximo de {5} KB." }, //gives user runtime details to get more information

                                                 { "HMS_Leak_Symptom", "Se cree que se trata de una p\u00e9rdida de memoria" },
                                                 { "HMS_Leak_Symptom_Policy_Location", "Se sospecha que existe una p\u00e9rdida de memoria seg\u00fan la pol\u00edtica {0} en el servidor {1} del nodo {2}." }, //gives user runtime details to get more information

                                                 { "HMS_Response_Symptom", "El tiempo de respuesta promedio ha superado el l\u00edmite" },
                                                 { "HMS_Response_Symptom_Policy_Location", "El servidor {1} del nodo {2} ha excedido el l\u00edmite de tiempo de respuesta medio especificado por la pol\u00edtica {0}.  El l\u00edmite es {3} ms y el valor actual es {4} ms." }, //gives user runtime details to get more information

                                                 { "HMS_Work_Symptom", "Se ha alcanzado el n\u00famero m\u00e1ximo de peticiones" },
                                                 { "HMS_Work_Symptom_Policy_Location", "El servidor {1} del nodo {2} ha alcanzado el m\u00e1ximo n\u00famero de peticiones especificado por la pol\u00edtica {0}. El l\u00edmite es {3} peticiones y el trabajo actual es {4} peticiones." }, //gives user runtime details to get more information

                                                 { "HMS_Timeout_Symptom", "Las peticiones est\u00e1n superando el l\u00edmite de tiempo de espera" },
                                                 { "HMS_Timeout_Symptom_Policy_Location", "El servidor {1} del nodo {2} ha excedido el l\u00edmite de tiempo de espera especificado por la pol\u00edtica {0}. El l\u00edmite es {3} % y la fracci\u00f3n de tiempo de espera actual es {4} %." }, //gives user runtime details to get more information

                                                 { "HMS_Timeout_Hang_Symptom", "Las peticiones est\u00e1n superando el l\u00edmite de tiempo de espera y las hebras se cuelgan" },
                                                 { "HMS_Timeout_Hang_Symptom_Policy_Location", "El servidor {1} del nodo {2} ha excedido el l\u00edmite de tiempo de espera especificado por la pol\u00edtica {0}. El l\u00edmite es {3} % y la fracci\u00f3n de tiempo de espera actual es {4} %.  Un total de {5} hebras pueden haber fallado." }, //gives user runtime details to get more information

                                                 { "HMS_Age_Symptom", "Se ha alcanzado la antig\u00fcedad m\u00e1xima del servidor" },
                                                 { "HMS_Age_Symptom_Policy_Location", "El servidor {1} del nodo {2} ha alcanzado la antig\u00fcedad m\u00e1xima del servidor especificada por la pol\u00edtica {0}. El l\u00edmite es {3} horas y la antig\u00fcedad actual es {4} horas." }, //gives user runtime details to get more information

                                                 { "HMS_Custom_Symptom", "Se ha detectado una violaci\u00f3n de una condici\u00f3n de salud." },
                                                 { "HMS_Custom_Symptom_Policy_Location", "Se sospecha de una violaci\u00f3n de una condici\u00f3n de salud personalizada de la pol\u00edtica de salud {0} con  el servidor {1} en el nodo {2}." }, //gives user runtime details to get more information

                                                 { "HMS_Storm_Drain_Symptom", "Se ha observado en este servidor un descenso significativo del tiempo de respuesta y un aumento del peso de direccionamiento." },
                                                 { "HMS_Storm_Drain_Symptom_Policy_Location", "Se sospecha que existe una condici\u00f3n de reducci\u00f3n de saturaci\u00f3n seg\u00fan la pol\u00edtica {0} en el servidor {1} del nodo {2}. El tiempo medio de respuesta ha bajado a {3} ms." }, //gives user runtime details to get more information

                                                 //UI policy strings
                                                 { "Condition_Level", "nivel de detecci\u00f3n" },
                                                 { "Condition_Level_Aggressive", "agresivo" },
                                                 { "Condition_Level_Conservative", "moderado" },
                                                 { "Condition_Level_Normal", "normal" },
                                                 { "Condition_Type", "tipo de condici\u00f3n" },
                                                 { "Condition_Type_Age", "basada en antig\u00fcedad" },
                                                 { "Condition_Type_Memory", "uso de memoria excesivo" },
                                                 { "Condition_Type_MemoryLeak", "p\u00e9rdida de memoria" },
                                                 { "Condition_Type_Response", "tiempo de respuesta" },
                                                 { "Condition_Type_StormDrain", "reducci\u00f3n de saturaci\u00f3n" },
                                                 { "Condition_Type_Timeout", "tiempo de espera de petici\u00f3n excesivo" },
                                                 { "Condition_Type_Workload", "carga de trabajo" },
                                                 { "Condition_Value_Age", "antig\u00fcedad m\u00e1xima" },
                                                 { "Condition_Value_Memory", "porcentaje de memoria utilizada" },
                                                 { "Condition_Value_Requests", "n\u00famero total de peticiones" },
                                                 { "Condition_Value_Response", "tiempo de respuesta" },
                                                 { "Condition_Value_TimeOverThreshold", "tiempo por encima del umbral" },
                                                 { "Condition_Value_Timeout", "porcentaje de peticiones que superan de tiempo de espera" },
                                                 { "Decrease", "Disminuir" },
                                                 { "Increase", "Incrementar" },
                                                 { "Reaction", "reacci\u00f3n" },
                                                 { "Reaction_Custom", "acci\u00f3n personalizada" },
                                                 { "Reaction_HeapDump", "vuelco de almacenamiento din\u00e1mico" },
                                                 { "Reaction_Mode", "modalidad de reacci\u00f3n" },
                                                 { "Reaction_Mode_Automatic", "autom\u00e1tica" },
                                                 { "Reaction_Mode_Supervised", "supervisada" },
                                                 { "Reaction_Restart", "reinicio del servidor" },
                                                 { "Reaction_SetMaintMode", "establecer servidor en modalidad de mantenimiento" },
                                                 { "Reaction_SetMaintModeBreak", "establecer servidor en modalidad de mantenimiento e interrumpir afinidad de sesi\u00f3n" },
                                                 { "Reaction_SetMaintModeStop", "establecer servidor en modalidad de mantenimiento y detener servidor" },
                                                 { "Reaction_ThreadDump", "vuelco de hebras" },
                                                 { "Reaction_UnSetMaintMode", "dejar de establecer servidor en modalidad de mantenimiento" },

                                                 //Metric strings
                                                 { "PMIMetric_FromServerStart", "M\u00e9trica PMI: desde inicio servidor" },
                                                 { "PMIMetric_FromLastInterval", "M\u00e9trica PMI: \u00faltimo intervalo notificado" },
                                                 { "MBeanOperationMetric_TypeString", "M\u00e9trica de operaci\u00f3n de MBean: tipo devuelto string" },
                                                 { "MBeanOperationMetric_TypeLong", "M\u00e9trica de operaci\u00f3n de MBean: tipo devuelto long" },
                                                 { "MBeanAttributeMetric_TypeString", "M\u00e9trica de atributo de MBean: tipo devuelto string" },
                                                 { "MBeanAttributeMetric_TypeLong", "M\u00e9trica de atributo de MBean: tipo devuelto long" },
                                                 { "ODRCellMetric_FromServerStart", "M\u00e9trica de nivel de c\u00e9lula ODR: desde inicio ODR" },
                                                 { "ODRCellMetric_FromLastInterval", "M\u00e9trica de nivel de c\u00e9lula ODR: \u00faltimo intervalo notificado" },
                                                 { "ODRServerMetric_FromServerStart", "M\u00e9trica de nivel de servidor ODR: desde inicio servidor" },
                                                 { "ODRServerMetric_FromLastInterval", "M\u00e9trica de nivel de servidor ODR: \u00faltimo intervalo notificado" },

                                                 { "URLReturnCodeMetric", "M\u00e9trica de c\u00f3digo de devoluci\u00f3n de URL" },
                                                 { "PortNumber", "N\u00famero de puerto de URL " },
                                                 { "RelativePath", "V\u00eda de acceso relativa de URL" },

                                                 { "Units_Milliseconds", "milisegundos" },
                                                 { "Units_Seconds", "segundos" },
                                                 { "Units_Minutes", "minutos" },
                                                 { "Units_Hours", "horas" },
                                                 { "Units_Days", "d\u00edas" },

                                                 //PMI Metrics
                                                 { "activates", "Activaciones" },
                                                 { "activationTime", "Tiempo de activaci\u00f3n (milisegundos)" },
                                                 { "activeMethods", "Media de m\u00e9todos activos simult\u00e1neos" },
                                                 { "activeThreads", "Hebras activas" },
                                                 { "activeTime", "Tiempo medio activo (milisegundos)" },
                                                 { "arrivals", "Llegadas" },
                                                 { "attributeName", "Nombre de atributo" },
                                                 { "avgCpuUtilization", "Utilizaci\u00f3n de CPU: desde inicio servidor" },
                                                 { "avgCreateTime", "Tiempo medio de creaci\u00f3n (milisegundos)" },
                                                 { "avgDrainSize", "Tama\u00f1o medio de drenaje" },
                                                 { "avgMethodRt", "Tiempo medio de respuesta de m\u00e9todo (milisegundos)" },
                                                 { "avgQueueLength", "Longitud media de cola" },
                                                 { "avgRemoveTime", "Tiempo medio de eliminaci\u00f3n (milisegundos)" },
                                                 { "avgSrvSessionWaitTime", "Tiempo medio de espera de sesi\u00f3n de servidor (milisegundos)" },
                                                 { "avgUseTime", "Tiempo medio de utilizaci\u00f3n (milisegundos)" },
                                                 { "avgWaitTime", "Tiempo medio de espera (milisegundos)" },
                                                 { "beanModule", "M\u00f3dulo EJB" },
                                                 { "concurrentLives", "Media de beans activos simult\u00e1neos " },
                                                 { "concurrentRequests", "Peticiones simult\u00e1neas" },
                                                 { "concurrentWaiters", "Esperas concurrentes" },
                                                 { "concurrentlyHungThreads", "Hebras colgadas simult\u00e1neamente" },
                                                 { "connectionPoolModule", "M\u00f3dulo de agrupaci\u00f3n de conexiones" },
                                                 { "cpuUtilization", "Utilizaci\u00f3n de CPU: \u00faltimo intervalo" },
                                                 { "creates", "Creaciones" },
                                                 { "currentQueueLength", "Longitud actual de cola" },
                                                 { "currentlyExecuting", "Peticiones en ejecuci\u00f3n actualmente" },
                                                 { "declaredThreadHangCleared", "N\u00famero de detenciones de hebra borradas " },
                                                 { "declaredThreadHung", "N\u00famero de detenciones de hebra" },
                                                 { "delayed", "Retardados" },
                                                 { "departs", "Salidas" },
                                                 { "destroys", "Destrucciones" },
                                                 { "drainsFromPool", "Drenajes desde agrupaci\u00f3n" },
                                                 { "errors", "Errores" },
                                                 { "faults", "Anomal\u00edas" },
                                                 { "freeMemory", "Memoria libre (KB)" },
                                                 { "freePoolSize", "Tama\u00f1o de agrupaci\u00f3n libre" },
                                                 { "getsFound", "Obtenciones encontradas" },
                                                 { "getsFromPool", "Obtenciones desde agrupaci\u00f3n" },
                                                 { "instantiates", "Instancias" },
                                                 { "jdbcOperationTimer", "Tiempo de JDBC (milisegundos)" },
                                                 { "jvmRuntimeModule", "M\u00f3dulo de tiempo de ejecuci\u00f3n de JVM" },
                                                 { "loadTime", "Tiempo de carga (milisegundos)" },
                                                 { "loads", "Cargas" },
                                                 { "messageBackoutCount", "N\u00famero mensajes retirados" },
                                                 { "messageCount", "N\u00famero de mensajes" },
                                                 { "methodName", "Nombre de m\u00e9todo de MBean" },
                                                 { "methods.methodCalls", "Subm\u00f3dulo de m\u00e9todos: llamadas de m\u00e9todo" },
                                                 { "methods.methodLoad", "Subm\u00f3dulo de m\u00e9todos: cargas de m\u00e9todo" },
                                                 { "methods.methodRt", "Subm\u00f3dulo de m\u00e9todos: tiempo de respuesta de m\u00e9todo (milisegundos) " },
                                                 { "metricName", "Nombre de m\u00e9trica" },
                                                 { "moduleName", "Nombre de m\u00f3dulo PMI" },
                                                 { "numAllocates", "N\u00famero de asignaciones" },
                                                 { "numConnectionHandles", "N\u00famero de manejadores de conexi\u00f3n" },
                                                 { "numCreates", "N\u00famero de creaciones" },
                                                 { "numDestroys", "N\u00famero de destrucciones" },
                                                 { "numErrors", "N\u00famero de errores" },
                                                 { "numLoadedServlets", "N\u00famero de servlets cargados" },
                                                 { "numManagedConnections", "N\u00famero de conexiones gestionadas" },
                                                 { "numReloads", "N\u00famero de recargas" },
                                                 { "numReturns", "N\u00famero de devoluciones" },
                                                 { "onameQueryString", "Serie de texto de consulta de nombre de objeto" },
                                                 { "passivates", "En estado pasivo" },
                                                 { "passivationCount", "N\u00famero en estado pasivo" },
                                                 { "passivationTime", "Tiempo de estado pasivo (milisegundos)" },
                                                 { "percentMaxed", "Porcentaje con m\u00e1ximo" },
                                                 { "percentUsed", "Porcentaje utilizado" },
                                                 { "poolSize", "Tama\u00f1o agrupaci\u00f3n" },
                                                 { "prepStmtCacheDiscards", "Descartes de sentencias preparadas en antememoria" },
                                                 { "processOverallCpu", "Utilizaci\u00f3n de CPU de proceso: desde inicio servidor" },
                                                 { "processRecentCpu", "Utilizaci\u00f3n de CPU de proceso: \u00faltimo intervalo" },
                                                 { "processResidentMemory", "Memoria residente de proceso (KB)" },
                                                 { "processTotalMemory", "Memoria total de proceso (KB)" },
                                                 { "queueDrops", "Eliminaciones de cola" },
                                                 { "queueOverflowDrops", "Eliminaciones de desbordamiento de cola" },
                                                 { "readyCount", "En estado de listo" },
                                                 { "removes", "Eliminaciones" },
                                                 { "responseTime", "Tiempo de respuesta (milisegundos)" },
                                                 { "returnsDiscarded", "Devoluciones descartadas" },
                                                 { "returnsToPool", "Devoluciones a agrupaci\u00f3n" },
                                                 { "serverSessionUsage", "Utilizaci\u00f3n sesi\u00f3n de servidor (porcentaje)" },
                                                 { "serviceTime", "Tiempo de servicio (milisegundos)" },
                                                 { "serviced", "Con servicio" },
                                                 { "storeTime", "Tiempo de almacenaje (milisegundos)" },
                                                 { "stores", "Almacenamientos" },
                                                 { "systemModule", "M\u00f3dulo de sistema" },
                                                 { "threadCreates", "Creaciones de hebra" },
                                                 { "threadDestroys", "Destrucciones de hebra" },
                                                 { "threadPoolModule", "M\u00f3dulo de agrupaci\u00f3n de hebras" },
                                                 { "timeouts", "Con tiempo de espera excedido" },
                                                 { "totalMemory", "Total memoria (KB)" },
                                                 { "totalMethodCalls", "Total llamadas de m\u00e9todo" },
                                                 { "totalRequests", "Total de peticiones" },
                                                 { "upTime", "Tiempo de actividad (segundos)" },
                                                 { "usedMemory", "Memoria utilizada (KB)" },
                                                 { "waitTime", "Tiempo de espera (milisegundos)" },
                                                 { "webAppModule", "M\u00f3dulo de aplicaci\u00f3n Web" },
                                                 { "xdProcessModule", "M\u00f3dulo de proceso" } };
}
