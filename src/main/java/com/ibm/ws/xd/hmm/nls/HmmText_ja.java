/*
 * Supplies the Japanese text for health-monitoring labels, symptom messages, reaction names, time
 * units and performance-metric display names as a ListResourceBundle. The standard ResourceBundle
 * lookup picks this class for Japanese locales by its _ja suffix. It calls getContents once to get
 * the key/value table, then answers each getString or getObject call from that table. All state is
 * the single static table, built when the class loads and never changed here. Callers look text up
 * by the English keys, so a key renamed here but not in the calling code makes getString throw
 * MissingResourceException, unless a parent bundle still defines that key. The symptom patterns
 * take different argument counts: the leak and custom ones use only {0} to {2}, the storm-drain
 * one adds {3}, and the memory and hang ones go up to {5}.
 */
package com.ibm.ws.xd.hmm.nls;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle creates this class by reflection, so it relies on the public
 * no-argument constructor the compiler supplies; adding a constructor with parameters and no
 * no-argument one would stop the bundle from loading. The keys after the Units_ entries are metric
 * identifiers grouped by module. Their values are column headings, and several of them carry their
 * unit in brackets, such as ミリ秒 or KB.
 */
public class HmmText_ja extends ListResourceBundle {

	/**
	 * Each row is a pair: element 0 is the String key and element 1 its Japanese text. The
	 * HMS_*_Symptom keys come in twos: a short summary, and a _Policy_Location variant written as
	 * a MessageFormat-style pattern. In that pattern, {0} is the policy, {1} the server, {2} the
	 * node, and {3} onward are the limit and current values. For example,
	 * HMS_Memory_Symptom_Policy_Location with arguments P, s1, n1, 80, 92, 524288 reads as: policy
	 * P, server s1 on node n1, limit 80 %, heap at 92 % of at most 524288 KB.
	 */
	static private final Object[][] resources = {

				{ "Condition_Level", 			 "検出レベル" 	},	



				{ "Condition_Level_Aggressive", 		"高い"	},	

				{ "Condition_Level_Conservative", 		"控えめな"	},	

				{ "Condition_Level_Normal",				"標準"	},	

				

				{ "Condition_Type", 			 "条件タイプ" 	},	// Type of condition detected by HMM.			

				{ "Condition_Type_Age", 		"期間ベース"	},	

				{ "Condition_Type_Memory",			 "メモリー使用量超過"	},	

				{ "Condition_Type_MemoryLeak",		"メモリー・リーク"	},	

				{ "Condition_Type_Response",		"応答時間"	},	

				{ "Condition_Type_StormDrain",		"ストーム・ドレーン"	},	

				{ "Condition_Type_Timeout",			"要求タイムアウト超過"	},	

				{ "Condition_Type_Workload",		"ワークロード"	},	

				

				{ "Condition_Value_Age", 		"最大存続期間"	},	// Measure for condition.						

				{ "Condition_Value_Memory",			 "使用メモリーの比率" 	},	// Measure for condition in the unit of percentage. 			

				{ "Condition_Value_Requests",			 "要求の総数" 	},	// Measure for condition.			

				{ "Condition_Value_Response",		"応答時間"	},	// Measure for condition in the unit of milliseconds.

				{ "Condition_Value_TimeOverThreshold",		"タイム・オーバーしきい値"	},	// Measure for condition.	

				{ "Condition_Value_Timeout",			 "要求タイムアウトの比率" 	},	// Measure for condition in the unit of percentage.

				

				{ "Decrease", 			 "減少" 	},	

				{ "HMS_Memory_Symptom", 					"メモリー使用量が限度を超過しています。"	},

				{ "HMS_Memory_Symptom_Policy_Location", 	"ノード {2} のサーバー {1} で、ポリシー {0} で指定されたメモリー使用量を超過しました。 限度は {3} % で、現行ヒープ・サイズは最大 {5} KB の {4} % です。"	},

				{ "HMS_Response_Symptom", 					"平均応答時間が限度を超過しています。"	},
				
				{ "HMS_Response_Symptom_Policy_Location", 	"ノード {2} のサーバー {1} で、ポリシー {0} で指定された平均応答時間制限を超過しました。  限度は {3} ms で、現行値は {4} ms です。"	},
				

				{ "HMS_Age_Symptom", 						"最大サーバー期間に到達しました。"	},
				{ "HMS_Age_Symptom_Policy_Location", 		"ノード {2} のサーバー {1} で、ポリシー {0} で指定された最大経過時間に達しました。 限度は {3} 時間で、現行経過時間は {4} 時間です。"	},
				
				{ "HMS_Timeout_Symptom", 					"要求はタイムアウトです。"	},
				{ "HMS_Timeout_Symptom_Policy_Location", 	"ノード {2} のサーバー {1} で、ポリシー {0} で指定された要求タイムアウト制限を超過しました。 限度は {3} % で、現行のタイムアウト部分は {4} % です。"	},
				
				{ "HMS_Timeout_Hang_Symptom", 				"要求はタイムアウトになり、スレッドはハングします。"	},
				{ "HMS_Timeout_Hang_Symptom_Policy_Location", "ノード {2} のサーバー {1} で、ポリシー {0} で指定された要求タイムアウト制限を超過しました。 限度は {3} % で、現行のタイムアウト部分は {4} % です。  合計 {5} のスレッドがハングしていると思われます。"	},
					
				{ "HMS_Leak_Symptom", 						"メモリー・リークが疑われます。"	},
				{ "HMS_Leak_Symptom_Policy_Location", 		"ノード {2} のサーバー {1} のポリシー {0} によって、メモリー・リークが疑われています。"	},
				
				{ "HMS_Work_Symptom", 						"最大要求数に到達しました。"	},				
				{ "HMS_Work_Symptom_Policy_Location", 		"ノード {2} のサーバー {1} で、ポリシー {0} で指定された要求の最大数に達しました。 限度は {3} 要求で、現行作業は {4} 要求です。"	},
				
				{ "HMS_Storm_Drain_Symptom", 				"監視により、大幅に応答時間が低下し、ルーティングの重みが増大していることが分かりました。"	},				
				{ "HMS_Storm_Drain_Symptom_Policy_Location","ノード {2} のサーバー {1} のについてのストーム・ドレーン条件が、ポリシー {0} によって疑われています。 平均応答時間は、{3} ms まで下がりました。"	},
				
				{ "HMS_Custom_Symptom", 					"カスタム・ヘルス条件違反が検出されました。"	},	
				{ "HMS_Custom_Symptom_Policy_Location", 	"ノード {2} 上のサーバー {1} のヘルス・ポリシー {0} により、カスタム・ヘルス条件違反が疑われています。"	},

				{ "Increase", 			 "増加" 	},	

				{ "MBeanAttributeMetric_TypeLong", 			 "MBean 属性メトリック: Long 戻りの型" 	},	

				{ "MBeanAttributeMetric_TypeString", 			 "MBean 属性メトリック: String 戻りの型" 	},	

				{ "MBeanOperationMetric_TypeLong", 			 "MBean オペレーション・メトリック: Long 戻りの型" 	},	

				{ "MBeanOperationMetric_TypeString", 			 "MBean オペレーション・メトリック: String 戻りの型" 	},	

				{ "ODRCellMetric_FromLastInterval",		"ODR セル・レベル・メトリック: 最後に報告された間隔"	},

				{ "ODRCellMetric_FromServerStart",		"ODR セル・レベル・メトリック: ODR 開始から"	},

				{ "ODRServerMetric_FromLastInterval",	"ODR サーバー・レベル・メトリック: 最後に報告された間隔"	},

				{ "ODRServerMetric_FromServerStart",	"ODR サーバー・レベル・メトリック: サーバー始動から"	},

				{ "PMIMetric_FromLastInterval",		"PMI メトリック: 最後に報告された間隔"	},

				{ "PMIMetric_FromServerStart",		"PMI メトリック: サーバー始動から"	},

				{ "PortNumber",		"URL ポート番号 "	},

				{ "Reaction", 			 "リアクション" 	},	

				{ "Reaction_Custom", 			 "カスタム・アクション" 	},	

				{ "Reaction_HeapDump", 			 "ヒープ・ダンプ" 	},	

				{ "Reaction_Mode", 			 "リアクション・モード" 	},	

				{ "Reaction_Mode_Automatic", 			 "自動" 	},	

				{ "Reaction_Mode_Supervised", 			 "監視" 	},	

				{ "Reaction_Restart", 			 "サーバー再始動" 	},	

				{ "Reaction_SetMaintMode", 			 "サーバーを保守モードに設定する" 	},	

				{ "Reaction_SetMaintModeBreak", 		"サーバーを保守モードに設定し、セッション・アフィニティーを中断する"	},				

				{ "Reaction_SetMaintModeStop", 			 "サーバーを保守モードに設定し、サーバーを停止する" 	},	

				{ "Reaction_ThreadDump", 			 "スレッド・ダンプ" 	},	

				{ "Reaction_UnSetMaintMode", 			 "サーバーを保守モードから設定解除する" 	},	

				

				{ "RelativePath",		"URL 相対パス"	},

				{ "URLReturnCodeMetric",		"URL 戻りコード・メトリック"	},

				

				{ "Units_Days",			 "日間" 	},	

				{ "Units_Hours",			 "時間" 	},	

				{ "Units_Milliseconds",			 "ミリ秒" 	},	

				{ "Units_Minutes",			 "分" 	},	

				{ "Units_Seconds",			 "秒" 	},	

				

				// ejbModule level metrics

				{ "activates",	"アクティブ化" 	},

				{ "activationTime",	"アクティブ化時間 (ミリ秒)" 	},

				{ "activeMethods",	"平均並行アクティブ・メソッド数" 	},

				{ "activeThreads","アクティブ・スレッド数"},

				{ "activeTime",	"平均アクティブ時間 (ミリ秒)" 	},

				{ "avgMethodRt",	"平均メソッド応答時間 (ミリ秒)" 	},

				{ "arrivals",	"到着数" 	},

				{ "concurrentLives",	"平均並行有効 Bean 数 " 	},

				{ "creates",	"作成" 	},

				{ "currentQueueLength",	"現在のキューの長さ" 	},

				{ "faults",		"障害数" 	},

				{ "freePoolSize",	"空きプール・サイズ" 	},

				{ "instantiates",	"インスタンス化" 	},

				{ "loadTime",	"ロード時間 (ミリ秒)" 	},

				{ "loads",			"ロード" 	},

				{ "messageBackoutCount", "メッセージ・バックアウト・カウント" 	},

				{ "messageCount",	"メッセージ・カウント" 	},

				{ "onameQueryString",	"オブジェクト名照会ストリング" 	},

				{ "passivates",	"非活性化" 	},

				{ "passivationCount",	"非活性化カウント" 	},

				{ "passivationTime",	"非活性化時間 (ミリ秒)" 	},

				{ "poolSize",	"プール・サイズ" 	},

				{ "queueDrops",	"キュー除去数" 	},

				{ "queueOverflowDrops",	"キュー・オーバーフロー除去数" 	},

				{ "readyCount",	"作動可能カウント" 	},

				{ "removes",	"除去" 	},

				{ "responseTime",	"応答時間 (ミリ秒)" 	},

				{ "serviceTime",	"サービス時間 (ミリ秒)" 	},

				{ "serviced",	"サービス済み" 	},

				{ "stores",		"ストア" 	},

				{ "storeTime",	"ストア時間 (ミリ秒)" 	},

				{ "timeouts",	"タイムアウト数" 	},

				{ "totalMethodCalls",	"合計メソッド呼び出し数" 	},

				{ "totalRequests",	"要求合計" 	},

				

				// connectionPoolModule level metrics

				{ "numConnectionHandles",	"接続ハンドル数" 	},

				{ "numCreates",	"作成数" 	},

				{ "numDestroys",	"破棄数" 	},

				{ "numManagedConnections",	"管理対象接続数" 	},

				{ "percentMaxed",	"最大パーセント" 	},

				{ "percentUsed",	"使用パーセント" 	},

				{ "prepStmtCacheDiscards",	"準備済みステートメント・キャッシュ廃棄数" 	},

				

				// diagnostic provider ODR metrics

				{ "numErrors",	"エラー数" 	},

				{ "numLoadedServlets",	"ロード済みサーブレット数" 	},

				{ "numReloads",	"再ロード数" 	},

				{ "serverSessionUsage",	"サーバー・セッション使用量 (パーセント)" 	},

				{ "threadCreates",	"スレッド作成数" 	},

				{ "threadDestroys",	"スレッド破棄数" 	},

				

				// threadPoolModule level metrics

				{ "concurrentWaiters",	"並行待機数" 	},

				{ "concurrentlyHungThreads",	"並行ハング・スレッド数" 	},

				{ "declaredThreadHangCleared",	"クリア・スレッド停止数 " 	},

				{ "declaredThreadHung",	"スレッド停止数" 	},

				

				// systemModule level metrics

				{ "freeMemory",	"空きメモリー (KB)" 	},

				{ "totalMemory",	"合計メモリー (KB)" 	},

				{ "cpuUtilization",	"CPU 使用率: 最後の間隔" 	},

				{ "avgCpuUtilization",	"CPU 使用率: サーバー始動以降" 	},

				{ "usedMemory",	"使用メモリー (KB)" 	},

				{ "upTime",		"動作可能時間 (秒)" 	},

				{ "processResidentMemory",	"プロセス常駐メモリー (KB)" 	},

				{ "processTotalMemory",	"プロセス合計メモリー (KB)" 	},

				{ "processOverallCpu",	"プロセス CPU 使用率: サーバー始動以降" 	},

				{ "processRecentCpu",	"プロセス CPU 使用率: 最後の間隔" 	},

				

				// diagnosticProvider submodule

				{ "drainsFromPool",	"プールからドレーン" 	},

				{ "returnsDiscarded",	"廃棄を戻す" 	},

				{ "returnsToPool",	"プールに戻す" 	},

				

				// JVMRuntime

				{ "avgDrainSize",	"平均ドレーン・サイズ" 	},

				{ "avgUseTime",	"平均使用時間 (ミリ秒)" 	},

				{ "avgWaitTime",	"平均待機時間 (ミリ秒)" 	},

				{ "getsFound",	"検出取得" 	},

				{ "getsFromPool",	"プールから取得" 	},

				

				// common metric headers

				{ "metricName",	"メトリック名" 	},

				{ "moduleName",	"PMI モジュール名" 	},

				

				{ "attributeName",	"属性名" 	},

				{ "methodName", "MBean メソッド名"	},

				{ "beanModule",				"EJB モジュール" 	},

				{ "connectionPoolModule",	"接続プール・モジュール" 	},

				{ "systemModule",			"システム・モジュール" 	},

				{ "threadPoolModule",		"スレッド・プール・モジュール" 	},

				{ "webAppModule",			"Web アプリケーション・モジュール" 	},

				{ "xdProcessModule",		"プロセス・モジュール" 	},

				{ "jvmRuntimeModule",		"JVM ランタイム・モジュール" 	},

				{ "methods.methodCalls",	"メソッド・サブモジュール: メソッド呼び出し" 	},

				{ "methods.methodLoad",		"メソッド・サブモジュール: メソッド・ロード" 	},

				{ "methods.methodRt",		"メソッド・サブモジュール: メソッド応答時間 (ミリ秒) " 	},

				{ "waitTime",	"待機時間 (ミリ秒)" 	},

				{ "destroys",	"破棄" 	},

				{ "currentlyExecuting",	"現在実行中の要求数" 	},

				{ "errors",	"エラー" 	},

				{ "avgCreateTime",	"平均作成時間 (ミリ秒)" 	},

				{ "avgRemoveTime",	"平均除去時間 (ミリ秒)" 	},

				{ "avgQueueLength",	"平均キュー長" 	},

				{ "delayed",	"遅延" 	},

				{ "departs",	"出発数" 	},

				{ "numAllocates",				"割り振り数" },

				{ "numReturns",	"戻り数" },

				{ "concurrentRequests",	"同時要求数" },

				{ "avgSrvSessionWaitTime",	"平均サーバー・セッション待機時間 (ミリ秒)" },

				{ "jdbcOperationTimer",	"JDBC 時間 (ミリ秒)" },

};


	/**
	 * Called by ListResourceBundle, which builds its key-to-value lookup from these rows the first
	 * time any key is requested and keeps that lookup for later requests. Editing the rows after
	 * that point therefore does not change the answers. Every key must appear once with a non-null
	 * value, because the lookup is built from the rows as given.
	 */
	public Object[][] getContents() {

		// Returns the static array itself rather than a copy, so every instance of this bundle and
		// every caller of this method share the same rows; anything written into them is seen by
		// all.
		return resources;

	}
}
