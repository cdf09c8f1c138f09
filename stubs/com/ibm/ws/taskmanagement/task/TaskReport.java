// Stand-in for the application server's task management: all current tasks of one originator.
package com.ibm.ws.taskmanagement.task;

public interface TaskReport {
    String getOriginatorId();

    Task[] getTasks();
}
