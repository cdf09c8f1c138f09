// Stand-in for the application server's task management: the object (server) a task is about.
package com.ibm.ws.taskmanagement.task;

public interface TaskTargetObject {
}
