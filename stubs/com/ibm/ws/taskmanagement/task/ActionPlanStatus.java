// Stand-in for the application server's task management: the outcome of a task's action plan
// (10 failed, 30 succeeded).
package com.ibm.ws.taskmanagement.task;

public interface ActionPlanStatus {
    long getTaskId();

    byte getStatus();
}
