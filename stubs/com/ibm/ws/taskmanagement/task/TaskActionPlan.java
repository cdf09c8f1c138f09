// Stand-in for the application server's task management: the steps an executor MBean carries
// out for a task, with the submitter's own data.
package com.ibm.ws.taskmanagement.task;

public interface TaskActionPlan {
    Object getAdditionalData();
}
