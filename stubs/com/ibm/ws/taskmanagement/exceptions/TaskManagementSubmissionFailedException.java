// Stand-in for the application server's task management: the service refused a submission.
package com.ibm.ws.taskmanagement.exceptions;

public class TaskManagementSubmissionFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public TaskManagementSubmissionFailedException(String message) {
        super(message);
    }
}
