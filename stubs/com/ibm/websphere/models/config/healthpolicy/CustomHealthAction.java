// Stand-in for the application server's health policy model: a reaction that runs a named
// custom action, optionally on another node and server.
package com.ibm.websphere.models.config.healthpolicy;

public interface CustomHealthAction extends HealthAction {
    String getActionName();

    String getTargetNode();

    String getTargetServer();
}
