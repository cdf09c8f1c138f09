// Stand-in for the application server's task management: a monitor shown with a task's target.
package com.ibm.ws.taskmanagement.task;

public interface TargetObjectMonitor {
}
