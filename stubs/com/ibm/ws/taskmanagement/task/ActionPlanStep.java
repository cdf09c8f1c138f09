// Stand-in for the application server's task management: one step of a task's action plan.
package com.ibm.ws.taskmanagement.task;

public interface ActionPlanStep {
}
