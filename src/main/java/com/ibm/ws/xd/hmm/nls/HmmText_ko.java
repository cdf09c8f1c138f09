/*
 * Supplies Korean display text for health-monitoring messages, metric labels, condition and
 * reaction names, time units and PMI module and statistic names, as a resource bundle that the
 * standard Java locale lookup chooses for Korean. Lookups go through the inherited ResourceBundle
 * methods, which obtain every key and value from the single static table below, so the table is
 * the only state and holds all of the bundle's data. Keys this table lacks are resolved through
 * the parent bundle chain that ResourceBundle.getBundle sets up, so a missing translation falls
 * back rather than failing here.
 */
package com.ibm.ws.xd.hmm.nls;

import java.util.ListResourceBundle;

/**
 * NLS text for Hmm messages.
 */
public class HmmText_ko extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this when it first needs a value and builds its own key-to-value
     * lookup from the rows returned, so later getString or getObject calls read that lookup rather
     * than calling this method again.
     */
    @Override
	public Object[][] getContents() {
        // Hands back the shared static table itself, not a copy, so all callers and the base
        // class's lookup see the same rows.
        return resources;
    }

    static private final Object[][] resources = {

        /**************************************************************************
         * HMM strings
         **************************************************************************/

      	{"HMS_Work_Symptom", "최대 요청 수에 도달했습니다."},
      	{"HMS_Custom_Symptom", "사용자 정의 성능 상태 조건 위반이 발견되었습니다."},
      	{"HMS_Memory_Symptom", "메모리 이용이 한계를 초과했습니다."},
      	{"HMS_Leak_Symptom", "메모리 누수가 의심됩니다."},
      	{"HMS_Age_Symptom", "최대 서버 유효 기간에 도달했습니다."},
      	{"HMS_Timeout_Symptom", "요청의 제한시간이 초과됩니다."},
      	{"HMS_Timeout_Hang_Symptom", "요청의 제한시간이 초과되는 중이며, 스레드가 정지됩니다."},
      	{"HMS_Storm_Drain_Symptom", "응답 시간이 현저하게 줄어들고 라우팅 가중치가 증가되었습니다."},
      	{"HMS_Response_Symptom", "평균 응답 시간이 한계를 초과했습니다."},
        
      	{"HMS_Work_Symptom_Policy_Location", "{2} 노드의 {1} 서버가 {0} 정책으로 지정된 최대 요청 수에 도달했습니다. 한계는 {3}개의 요청이며 현재 작업은 {4}개의 요청입니다."},
      	{"HMS_Custom_Symptom_Policy_Location", "성능 상태 정책 {0}에 따라 {2} 노드의 {1} 서버에 대한 사용자 정의 성능 상태 조건 위반이 의심됩니다."},
      	{"HMS_Memory_Symptom_Policy_Location", "{2} 노드의 {1} 서버가 {0} 정책으로 지정된 메모리 이용 한계를 초과했습니다. 한계는 {3}%이고 현재 힙 크기는 최대 {5}KB 중 {4}%입니다."},
      	{"HMS_Leak_Symptom_Policy_Location", "{0} 정책에 따라 {2} 노드의 {1} 서버에 대한 메모리 누수가 의심됩니다."},
      	{"HMS_Age_Symptom_Policy_Location", "{2} 노드의 {1} 서버가 {0} 정책으로 지정된 최대 서버 유효 기간에 도달했습니다. 한계는 {3}시간이며 현재 유효 기간은 {4}시간입니다."},
      	{"HMS_Timeout_Symptom_Policy_Location", "{2} 노드의 {1} 서버가 {0} 정책으로 지정된 요청 제한시간 한계를 초과했습니다. 한계는 {3}%이고 현재 제한시간 백분율은 {4}%입니다."},
      	{"HMS_Timeout_Hang_Symptom_Policy_Location", "{2} 노드의 {1} 서버가 {0} 정책으로 지정된 요청 제한시간 한계를 초과했습니다. 한계는 {3}%이고 현재 제한시간 백분율은 {4}%입니다. 전체 {5}개의 스레드가 정지될 수 있습니다."},
      	{"HMS_Storm_Drain_Symptom_Policy_Location", "{0} 정책에 따라 {2} 노드의 {1} 서버에 대한 스톰 드레인 조건이 의심됩니다. 평균 응답 시간이 {3}ms로 떨어졌습니다."},
       	{"HMS_Response_Symptom_Policy_Location", "{2} 노드의 {1} 서버가 {0} 정책으로 지정된 평균 응답 시간 한계를 초과했습니다. 한계는 {3}ms이며 현재 값은 {4}ms입니다."},
       	
        {"MBeanOperationMetric_TypeString", "MBean 조작 메트릭: 문자열 리턴 유형"},
        {"MBeanOperationMetric_TypeLong", "MBean 조작 메트릭: 긴 리턴 유형"},
        {"MBeanAttributeMetric_TypeString", "MBean 속성 메트릭: 문자열 리턴 유형"},
        {"MBeanAttributeMetric_TypeLong", "MBean 속성 메트릭: 긴 리턴 유형"},

        {"ODRCellMetric_FromLastInterval", "ODR 셀 레벨 메트릭: 최종 보고된 간격"},
        {"ODRCellMetric_FromServerStart", "ODR 셀 레벨 메트릭: ODR 시작부터"},
        {"ODRServerMetric_FromLastInterval", "ODR 서버 레벨 메트릭: 최종 보고된 간격"},
        {"ODRServerMetric_FromServerStart", "ODR 서버 레벨 메트릭: 서버 시작부터"},
        {"PMIMetric_FromLastInterval", "PMI 메트릭: 최종 보고된 간격"},
        {"PMIMetric_FromServerStart", "PMI 메트릭: 서버 시작부터"},

        {"Condition_Value_Memory", "사용된 메모리 백분율"},
        {"Condition_Value_TimeOverThreshold", "시간 초과 스레드"},
        {"Condition_Value_Timeout", "요청 제한시간 백분율"},
        {"Condition_Value_Requests", "총 요청 수"},
        {"Condition_Value_Response", "응답 시간"},
        {"Condition_Value_Age", "최대 유효 기간"},

        {"Condition_Type_Memory", "초과 메모리 사용량"},
        {"Condition_Type_MemoryLeak", "메모리 누수"},
        {"Condition_Type_Response", "응답 시간"},
        {"Condition_Type_StormDrain", "스톰 드레인"},
        {"Condition_Type_Timeout", "초과 요청 제한시간"},
        {"Condition_Type_Workload", "워크로드"},
        {"Condition_Type_Age", "유효 기간 기반"},

        {"Condition_Level", "감지 레벨"},
        {"Condition_Level_Normal", "표준"},
        {"Condition_Level_Aggressive", "적극적"},
        {"Condition_Level_Conservative", "보수적"},

        {"Condition_Type", "조건 유형"},

        {"Reaction_Mode", "반응 모드"},
        {"Reaction_Mode_Automatic", "자동"},
        {"Reaction_Mode_Supervised", "감시"},

        {"Reaction", "반응"},
        {"Reaction_Restart", "서버 재시작"},
        {"Reaction_ThreadDump", "스레드 덤프"},
        {"Reaction_HeapDump", "힙 덤프"},
        {"Reaction_Custom", "사용자 정의 조치"},
        {"Reaction_SetMaintMode", "서버를 유지보수 모드로 설정"},
        {"Reaction_SetMaintModeStop", "서버를 유지보수로 설정하고 서버 중지"},
        {"Reaction_SetMaintModeBreak", "서버를 유지보수 모드로 설정하고 세션 유사성 해제"},
        {"Reaction_UnSetMaintMode", "유지보수 모드에서 서버 설정 해제"},

        {"Units_Days", "일"},
        {"Units_Hours", "시간"},
        {"Units_Minutes", "분"},
        {"Units_Seconds", "초"},
        {"Units_Milliseconds", "밀리초"},

        {"Decrease", "감소"},
        {"Increase", "중가"},
    
        {"URLReturnCodeMetric", "URL 리턴 코드 메트릭"},
        {"PortNumber", "URL 포트 번호 "},
        {"RelativePath", "URL 상대 경로"},
        
        /**************************************************************************
         * List of WebSphere PMI module names (moduleID attribute)
         **************************************************************************/
        {"beanModule", "EJB 모듈"},
        {"connectionPoolModule", "연결 풀 모듈"},
        {"threadPoolModule", "스레드 풀 모듈"},
        {"webAppModule", "웹 응용프로그램 모듈"},
        {"systemModule", "시스템 모듈"},
        {"jvmRuntimeModule", "JVM 런타임 모듈"},
        {"xdProcessModule", "프로세스 모듈"},
        

        /**************************************************************************
         * List of WebSphere PMI stat names (statName attribute)
         **************************************************************************/

        {"activates", "활성화"},
        {"avgCreateTime", "평균 작성 시간(밀리초)"},
        {"avgRemoveTime", "평균 제거 시간(밀리초)"},
        {"avgUseTime", "평균 사용 시간(밀리초)"},
        {"avgWaitTime", "평균 대기 시간(밀리초)"},
        {"creates", "작성"},
        {"destroys", "삭제"},
        {"faults", "결함"},
        {"instantiates", "인스턴스화"},
        {"loads", "로드"},
        {"loadTime", "로드 시간(밀리초)"},
        {"passivates", "비활성화"},
        {"removes", "제거"},
        {"serviceTime", "서비스 시간(밀리초)"},
        {"stores", "저장"},
        {"storeTime", "저장 시간(밀리초)"},
        {"concurrentLives", "평균 동시 실행 Bean "},
        {"concurrentWaiters", "동시 대기자"},
        {"freePoolSize", "사용 가능한 풀 크기"},
        {"percentUsed", "사용된 퍼센트"},
        {"percentMaxed", "최대 퍼센트"},
        {"passivationCount", "비활성화 계수"},
        {"passivationTime", "비활성화 시간(밀리초)"},
        {"poolSize", "풀 크기"},
        {"readyCount", "준비 계수"},
        {"totalMethodCalls", "총 메소드 호출 수"},
        {"avgMethodRt", "평균 메소드 응답 시간(밀리초)"},
        {"delayed", "연기"},
        {"errors", "오류"},
        {"arrivals", "도착"},
        {"departs", "출발"},
        {"serviced", "서비스 완료"},
        {"currentQueueLength", "현재 대기열 길이"},        
        {"concurrentRequests", "동시 요청 수"},
        {"avgQueueLength", "평균 대기열 길이"},
        {"totalRequests", "총 요청 수"},
        {"concurrentlyHungThreads", "동시 스레드 정지"},
        {"cpuUtilization", "CPU 사용량: 마지막 간격"},
        {"usedMemory", "사용된 메모리(KB)"},
        {"currentlyExecuting", "동시 요청 실행"},
        {"freeMemory", "사용 가능한 메모리(KB)"},
        {"totalMemory", "총 메모리(KB)"},
        {"activeThreads", "활성 스레드"},
        {"queueDrops", "대기열 제거"},
        {"queueOverflowDrops", "대기열 오버플로우 제거"},
        {"declaredThreadHung", "스레드 중지 수"},
        {"declaredThreadHangCleared", "지워진 스레드 중지 수 "},
        {"activeMethods", "평균 동시 활성 메소드"},
        {"responseTime", "응답 시간(밀리초)"},
        {"processOverallCpu", "프로세스 CPU 사용량: 마지막 서버 시작"},
        {"processRecentCpu", "프로세스 CPU 사용량: 마지막 간격"},
        {"processResidentMemory", "프로세스 상주 메모리(KB)"},
        {"processTotalMemory", "프로세스 총 메모리(KB)"},
        {"avgDrainSize", "평균 반출 크기"},
        {"avgCpuUtilization", "CPU 사용량: 마지막 서버 시작"},
        {"avgSrvSessionWaitTime", "평균 서버 세션 대기 시간(밀리초)"},
        {"serverSessionUsage", "서버 세션 사용량(백분율)"},
        {"messageCount", "메시지 계수"},
        {"messageBackoutCount", "메시지 되돌리기 계수"},
        {"timeouts", "제한시간"},

        {"onameQueryString", "오브젝트 이름 조회 문자열"},
        {"moduleName", "PMI 모듈 이름"},
        {"prepStmtCacheDiscards", "준비된 명령문 캐시 버리기"},
        {"numConnectionHandles", "연결 핸들 수"},
        {"numLoadedServlets", "로드된 Servlet 수"},
        {"threadCreates", "스레드 작성"},
        {"threadDestroys", "스레드 삭제"},
        {"upTime", "가동 시간(초)"},
        {"numErrors", "오류 수"},
        {"numCreates", "작성 수"},
        {"returnsDiscarded", "버린 항목 리턴"},
        {"numAllocates", "할당 수"},
        {"numReloads", "다시 로드 수"},
        {"returnsToPool", "풀로 리턴"},
        {"numReturns", "리턴 수"},
        {"waitTime", "대기 시간(밀리초)"},
        {"numDestroys", "삭제 수"},
        {"numManagedConnections", "관리 중인 연결 수"},
        {"jdbcOperationTimer", "JDBC 시간(밀리초)"},
        
        {"getsFromPool", "풀에서 가져오기"},
        {"drainsFromPool", "풀에서 제거"},
        {"getsFound", "찾은 항목 가져오기"},

        {"methods.methodCalls", "메소드 서브모듈: 메소드 호출"},
        {"methods.methodRt", "메소드 서브모듈: 메소드 응답 시간(밀리초)"},
        {"methods.methodLoad", "메소드 서브모듈: 메소드 로드"},

	   {"activationTime", "활성화 시간(밀리초)"}, 
	   {"activeTime", "평균 활성 시간(밀리초)"},
       {"metricName", "메트릭 이름"}, 
       {"methodName", "MBean 메소드 이름"},
	   {"attributeName", "속성 이름"},

    }; 

}
