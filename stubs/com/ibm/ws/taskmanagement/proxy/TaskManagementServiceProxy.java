// Stand-in for the application server's task management service as its clients see it.
package com.ibm.ws.taskmanagement.proxy;

import com.ibm.ws.taskmanagement.exceptions.TaskManagementSubmissionFailedException;
import com.ibm.ws.taskmanagement.task.ActionPlanStatus;
import com.ibm.ws.taskmanagement.task.TaskReport;

public interface TaskManagementServiceProxy {
    /** Replaces the tasks of the report's originator (none: cancels them); one id per task. */
    long[] submitTaskReport(TaskReport report) throws TaskManagementSubmissionFailedException;

    void submitTaskActionPlanStatus(ActionPlanStatus status) throws TaskManagementSubmissionFailedException;
}
