// Stand-in for the application server's task management helpers: the server a task targets
// and the monitors shown with it.
package com.ibm.ws.taskmanagement.util;

import com.ibm.ws.taskmanagement.task.TargetObjectMonitor;
import com.ibm.ws.taskmanagement.task.TaskTargetObject;

import java.util.Arrays;

public final class TaskHelper {
    private TaskHelper() {
    }

    public static TargetObjectMonitor createProcessUsedMemoryTargetMonitor() {
        return monitor("process used memory");
    }

    public static TargetObjectMonitor createApplicationResponseTimeTargetMonitor() {
        return monitor("application response time");
    }

    public static TargetObjectMonitor createProcessAgeMonitor() {
        return monitor("process age");
    }

    public static TargetObjectMonitor createProcessWorkMonitor() {
        return monitor("process work");
    }

    /** monitors may hold null slots (conditions without a monitor). */
    public static TaskTargetObject createServerTargetObject(final String server, final String node, final byte severity,
                                                            final TargetObjectMonitor[] monitors) {
        final String text = "server " + node + "/" + server + " severity " + severity + " monitors " + Arrays.asList(monitors);
        return new TaskTargetObject() {
            public String toString() {
                return text;
            }
        };
    }

    private static TargetObjectMonitor monitor(final String what) {
        return new TargetObjectMonitor() {
            public String toString() {
                return what;
            }
        };
    }
}
