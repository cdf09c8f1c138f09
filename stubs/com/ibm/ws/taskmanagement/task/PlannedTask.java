// Stand-in for the application server's task management: a task with an action plan that
// runs after approval (initial state 2) or at once (initial state 3).
package com.ibm.ws.taskmanagement.task;

public interface PlannedTask extends Task {
    TaskActionPlan getActionPlan();

    byte getInitialState();

    boolean isSupervised();
}
