// Stand-in for the application server's health policy model: one reaction of a health policy.
package com.ibm.websphere.models.config.healthpolicy;

public interface HealthAction {
    HealthActionType getActionType();
}
