// Stand-in for the application server's task management service in the deployment manager:
// the service proxy and its MBean in one, kept in memory. A task report replaces all tasks
// of its originator (an empty one cancels them), each task gets its own id, received action
// plan statuses are kept, and the MBean answers "getTasks" and emits task state changes.
package com.ibm.ws.taskmanagement;

import com.ibm.websphere.management.NotifyingMBean;
import com.ibm.ws.taskmanagement.exceptions.TaskManagementSubmissionFailedException;
import com.ibm.ws.taskmanagement.proxy.TaskManagementServiceProxy;
import com.ibm.ws.taskmanagement.task.ActionPlanStatus;
import com.ibm.ws.taskmanagement.task.Task;
import com.ibm.ws.taskmanagement.task.TaskReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ReflectionException;

public class InMemoryTaskManagement extends NotifyingMBean implements TaskManagementServiceProxy {
    public static final String OBJECT_NAME = "WebSphere:type=TaskManagement,process=dmgr,name=TaskManagement";
    public static final String STATE_CHANGE = "websphere.taskmanagement.taskstatechange";

    private final Map<String, Map<Long, Task>> tasksByOriginator = new LinkedHashMap<String, Map<Long, Task>>();
    private final List<ActionPlanStatus> statuses = new ArrayList<ActionPlanStatus>();
    private long lastId;

    public InMemoryTaskManagement() {
        super("task management", STATE_CHANGE);
    }

    public synchronized long[] submitTaskReport(TaskReport report) throws TaskManagementSubmissionFailedException {
        if (report == null || report.getOriginatorId() == null) {
            throw new TaskManagementSubmissionFailedException("a task report needs an originator");
        }
        Task[] tasks = report.getTasks();
        long[] ids = new long[tasks.length];
        Map<Long, Task> current = new LinkedHashMap<Long, Task>();
        for (int i = 0; i < tasks.length; i++) {
            ids[i] = ++lastId;
            current.put(ids[i], tasks[i]);
        }
        if (current.isEmpty()) {
            tasksByOriginator.remove(report.getOriginatorId());
        } else {
            tasksByOriginator.put(report.getOriginatorId(), current);
        }
        return ids;
    }

    public synchronized void submitTaskActionPlanStatus(ActionPlanStatus status) throws TaskManagementSubmissionFailedException {
        if (status == null) {
            throw new TaskManagementSubmissionFailedException("no status");
        }
        statuses.add(status);
    }

    /** The current tasks of an originator, by id (empty if none). */
    public synchronized Map<Long, Task> getTasks(String originator) {
        Map<Long, Task> tasks = tasksByOriginator.get(originator);
        return tasks == null ? new HashMap<Long, Task>() : new LinkedHashMap<Long, Task>(tasks);
    }

    public synchronized List<ActionPlanStatus> getStatuses() {
        return new ArrayList<ActionPlanStatus>(statuses);
    }

    /** The last status received for a task, or null. */
    public synchronized Byte getStatus(long taskId) {
        Byte last = null;
        for (ActionPlanStatus s : statuses) {
            if (s.getTaskId() == taskId) {
                last = s.getStatus();
            }
        }
        return last;
    }

    /** Tells the listeners that a task went into a new state (e.g. 4 when a user cancels it). */
    public void changeState(long taskId, byte state) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("task.id", Long.toString(taskId));
        data.put("task.state", state);
        emit(STATE_CHANGE, data);
    }

    public synchronized Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
        if (!operation.equals("getTasks")) {
            throw noSuchOperation(operation);
        }
        Set<Task> all = new HashSet<Task>();
        for (Map<Long, Task> tasks : tasksByOriginator.values()) {
            all.addAll(tasks.values());
        }
        return all;
    }
}
