// Stand-in for the application server's health policy model type WorkloadCondition (a kind of health condition).
package com.ibm.websphere.models.config.healthpolicy;

public interface WorkloadCondition {
}
