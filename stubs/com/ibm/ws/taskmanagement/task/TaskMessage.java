// Stand-in for the application server's task management: a message key with its parameters.
package com.ibm.ws.taskmanagement.task;

public interface TaskMessage {
    String getMessageKey();

    Object[] getMessageParameters();

    String getDefaultMessage();
}
