// Stand-in for the application server's health policy model type MemoryCondition (a kind of health condition).
package com.ibm.websphere.models.config.healthpolicy;

public interface MemoryCondition {
}
