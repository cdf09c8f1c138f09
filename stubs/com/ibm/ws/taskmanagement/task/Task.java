// Stand-in for the application server's task management: a task on the task panel.
package com.ibm.ws.taskmanagement.task;

public interface Task {
    String getOriginatorId();
}
