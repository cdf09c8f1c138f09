// Stand-in for the application server's health policy model type MemoryLeakAlgorithm (a kind of health condition).
package com.ibm.websphere.models.config.healthpolicy;

public interface MemoryLeakAlgorithm {
}
