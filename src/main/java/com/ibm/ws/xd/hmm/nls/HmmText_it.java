package com.ibm.ws.xd.hmm.nls;

import java.util.ListResourceBundle;

/**
 * This is the Italian ("it") locale bundle for the HmmText base name. ResourceBundle.getBundle
 * selects it by the class-name suffix, so the class name and package must match the base name
 * callers use. Keys here should mirror the keys of the other locale bundles for the same base
 * name.
 */
public class HmmText_it extends ListResourceBundle {

	/* (non-Javadoc)
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	public Object[][] getContents() {
		// This returns the shared static array itself, not a copy. ListResourceBundle reads it
		// once, on the first lookup, and builds its key map from it. After that point, changes to
		// the array do not affect lookups through this bundle instance.
		return resources;
	}

	static private final Object[][] resources = {
		{"Condition_Level", "livello di rilevamento"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Level_Aggressive", "massiva"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Level_Conservative", "moderata"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Level_Normal", "normale"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type", "tipo di condizione"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Age", "basata sulla durata"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Memory", "utilizzo di memoria eccessivo"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_MemoryLeak", "perdita di memoria"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Response", "tempo di risposta"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_StormDrain", "flusso intenso"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Timeout", "timeout richiesta eccessiva"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Type_Workload", "carico di lavoro"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Age", "durata massima"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Memory", "percentuale di memoria utilizzata"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Requests", "numero totale di richieste"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Response", "tempo di risposta"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_TimeOverThreshold", "soglia di timeover"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Condition_Value_Timeout", "percentuale di richieste in timeout"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Decrease", "Diminuisci"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Age_Symptom", "\u00C8 stata raggiunta la durata massima del server."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Age_Symptom_Policy_Location", "\u00C8 stata raggiunta la durata massima specificata dalla politica {0} dal server {1} sul nodo {2}. Il limite \u00E8 di {3} ore e la durata corrente \u00E8 di {4} ore."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Custom_Symptom", "\u00C8 stata rilevata una violazione della condizione di integrit\u00E0 personalizzata"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Custom_Symptom_Policy_Location", "Una probabile violazione della condizione di integrit\u00E0 personalizzata \u00E8 stata rilevata dalla politica di integrit\u00E0 {0} per il server {1} sul nodo {2}."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Leak_Symptom", "Si sospetta una perdita di memoria"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Leak_Symptom_Policy_Location", "Una probabile condizione di perdita memoria \u00E8 stata rilevata dalla politica {0} per il server {1} sul nodo {2}."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Memory_Symptom", "L'utilizzo di memoria ha superato il limite"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Memory_Symptom_Policy_Location", "\u00C8 stato superato il limite massimo di utilizzo di memoria specificato dalla politica {0} dal server {1} sul nodo {2}. Il limite \u00E8 {3} % e la dimensione di heap corrente \u00E8 {4} % di un massimo di {5} KB."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Response_Symptom", "La media del tempo di risposta ha superato il limite"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Response_Symptom_Policy_Location", "\u00C8 stato superato il limite della media del tempo di risposta specificato dalla politica {0} dal server {1} sul nodo {2}.  Il limite \u00E8 di {3} ms e il valore corrente \u00E8 di {4} ms."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Storm_Drain_Symptom", "Sono stati rilevati una significativa diminuzione del tempo di risposta e un aumento del peso di instradamento."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Storm_Drain_Symptom_Policy_Location", "Una probabile condizione di flusso intenso \u00E8 stata rilevata da una politica {0} per il server {1} sul nodo {2}. La media del tempo di risposta \u00E8 stata ridotta a {3} ms."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Hang_Symptom", "Le richieste stanno scadendo e i thread sono sospesi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Hang_Symptom_Policy_Location", "\u00C8 stato superato il limite di timeout della richiesta specificato dalla politica {0} dal server {1} sul nodo {2}. Il limite \u00E8 {3} % e la frazione di timeout corrente \u00E8 {4} %.  {5} thread potrebbero essere in sospeso."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Symptom", "Le richieste sono in timeout"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Timeout_Symptom_Policy_Location", "\u00C8 stato superato il limite di timeout della richiesta specificato dalla politica {0} dal server {1} sul nodo {2}. Il limite \u00E8 {3} % e la frazione di timeout corrente \u00E8 {4} %."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Work_Symptom", "\u00C8 stato raggiunto il numero massimo di richieste"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"HMS_Work_Symptom_Policy_Location", "\u00C8 stato raggiunto il numero massimo di richieste specificato dalla politica {0} dal server {1} sul nodo {2}. Il limite \u00E8 di {3} richieste e il lavoro corrente \u00E8 di {4} richieste."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Increase", "Incrementa"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanAttributeMetric_TypeLong", "Metrica attributo MBean: Tipo restituito long"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanAttributeMetric_TypeString", "Metrica attributo MBean: Tipo restituito string"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanOperationMetric_TypeLong", "Metrica operazione MBean: Tipo restituito long"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"MBeanOperationMetric_TypeString", "Metrica operazione MBean: Tipo restituito string"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRCellMetric_FromLastInterval", "Metrica livello cella ODR: Ultimo intervallo segnalato"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRCellMetric_FromServerStart", "Metrica livello cella ODR: Dall'avvio di ODR"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRServerMetric_FromLastInterval", "Metrica livello server ODR: Ultimo intervallo segnalato"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"ODRServerMetric_FromServerStart", "Metrica livello server ODR: Dall'avvio del server"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"PMIMetric_FromLastInterval", "Metrica PMI: Ultimo intervallo segnalato"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"PMIMetric_FromServerStart", "Metrica PMI: Dall'avvio del server"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"PortNumber", "Numero porta URL "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction", "reazione"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Custom", "azione personalizzata"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_HeapDump", "dump di heap"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Mode", "modalit\u00E0 di reazione"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Mode_Automatic", "automatica"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Mode_Supervised", "controllata"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_Restart", "riavvio del server"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_SetMaintMode", "imposta server su modalit\u00E0 manutenzione"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_SetMaintModeBreak", "imposta server su modalit\u00E0 manutenzione e interrompi affinit\u00E0 sessione"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_SetMaintModeStop", "imposta server su modalit\u00E0 manutenzione e arresta server"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_ThreadDump", "dump del thread"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Reaction_UnSetMaintMode", "annulla impostazione server su modalit\u00E0 manutenzione"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"RelativePath", "Percorso relativo URL"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"URLReturnCodeMetric", "Metrica codice di ritorno URL"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Days", "giorni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Hours", "ore"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Milliseconds", "millisecondi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Minutes", "minuti"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Units_Seconds", "secondi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activates", "Attiva"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activationTime", "Tempo di attivazione (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activeMethods", "Media metodi attivi simultanei"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activeThreads", "Thread attivi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"activeTime", "Tempo attivo medio (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"arrivals", "Arrivi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"attributeName", "Nome attributo"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgCpuUtilization", "Utilizzo CPU: Dall'avvio del server"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgCreateTime", "Tempo di creazione medio (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgDrainSize", "Dimensione flusso media"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgMethodRt", "Tempo di risposta metodo medio (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgQueueLength", "Lunghezza media coda"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgRemoveTime", "Tempo di rimozione medio (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgSrvSessionWaitTime", "Tempo di attesa medio della sessione del server (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgUseTime", "Tempo di utilizzo medio (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"avgWaitTime", "Tempo di attesa medio (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"beanModule", "Modulo EJB"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentLives", "Media bean live simultanei "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentRequests", "Richieste simultanee"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentWaiters", "In attesa contemporaneamente"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"concurrentlyHungThreads", "Thread attualmente in sospeso"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"connectionPoolModule", "Modulo pool connessioni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"cpuUtilization", "Utilizzo CPU: Ultimo intervallo"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"creates", "Crea"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"currentQueueLength", "Lunghezza coda corrente"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"currentlyExecuting", "Richieste in esecuzione al momento"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"declaredThreadHangCleared", "Numero di interruzioni thread annullate "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"declaredThreadHung", "Numero di interruzioni thread"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"delayed", "Rinviate"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"departs", "Partenze"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"destroys", "Elimina"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"drainsFromPool", "Flusso da pool"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"errors", "Errori"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"faults", "Errori"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"freeMemory", "Memoria disponibile (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"freePoolSize", "Dimensione pool disponibile"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"getsFound", "Richiama trovate"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"getsFromPool", "Richiama da pool"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"instantiates", "Crea un'istanza"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"jdbcOperationTimer", "Tempo JDBC (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"jvmRuntimeModule", "Modulo di runtime JVM"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"loadTime", "Tempo di caricamento (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"loads", "Carica"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"messageBackoutCount", "Conteggio backout messaggi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"messageCount", "Conteggio messaggi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methodName", "Nome metodo MBean"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methods.methodCalls", "Modulo secondario Metodi: Chiamate metodi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methods.methodLoad", "Modulo secondario Metodi: Caricamenti metodi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"methods.methodRt", "Modulo secondario Metodi: Tempo di risposta metodi (millisecondi) "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"metricName", "Nome metrica"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"moduleName", "Nome modulo PMI"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numAllocates", "Numero di allocazioni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numConnectionHandles", "Numero di handle di connessioni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numCreates", "Numero di creazioni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numDestroys", "Numero di eliminazioni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numErrors", "Numero di errori"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numLoadedServlets", "Numero di servlet caricati"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numManagedConnections", "Numero di connessioni gestite"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numReloads", "Numero di ricaricamenti"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"numReturns", "Numero di restituzioni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"onameQueryString", "Stringa di query nome oggetto"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"passivates", "Rende passiva"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"passivationCount", "Conteggio passivazioni"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"passivationTime", "Tempo di attivazione passivazione (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"percentMaxed", "Percentuale max"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"percentUsed", "Percentuale utilizzata"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"poolSize", "Dimensione pool"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"prepStmtCacheDiscards", "Dati di scarto cache istruzione preparati"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processOverallCpu", "Utilizzo CPU processo: Dall'avvio del server"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processRecentCpu", "Utilizzo CPU processo: Ultimo intervallo"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processResidentMemory", "Memoria residente processo (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"processTotalMemory", "Totale memoria processo (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"queueDrops", "Espulsioni coda"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"queueOverflowDrops", "Espulsioni overflow coda"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"readyCount", "Conteggio pronto"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"removes", "Rimuovi"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"responseTime", "Tempo di risposta (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"returnsDiscarded", "Restituisce scartate"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"returnsToPool", "Torna al pool"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"serverSessionUsage", "Utilizzo sessione server (percentuale)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"serviceTime", "Tempo di servizio (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"serviced", "Servite"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"storeTime", "Tempo di memorizzazione (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"stores", "Memorizza"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"systemModule", "Modulo di sistema"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"threadCreates", "Creazioni thread"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"threadDestroys", "Eliminazioni thread"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"threadPoolModule", "Modulo pool di thread"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"timeouts", "Timeout"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"totalMemory", "Totale memoria (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"totalMethodCalls", "Totale chiamate metodo"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"totalRequests", "Richieste totali"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"upTime", "Tempo di attivit\u00E0 (secondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"usedMemory", "Memoria utilizzata (KB)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"waitTime", "Tempo di attesa (millisecondi)"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"webAppModule", "Modulo di applicazione Web"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"xdProcessModule", "Modulo di processo"}, //$NON-NLS-1$ //$NON-NLS-2$
	};

}
