// Stand-in for the application server's health policy model: the kinds of reaction, by value.
package com.ibm.websphere.models.config.healthpolicy;

public enum HealthActionType {
    RESTART_SERVER(0), THREAD_DUMP(1), HEAP_DUMP(2), SET_MAINT_MODE(3), SET_MAINT_MODE_BREAK_AFFINITY(4),
    CUSTOM(5), UNSET_MAINT_MODE(6), SET_MAINT_MODE_STOP(7);

    private final int value;

    HealthActionType(int value) {
        this.value = value;
    }

    public String getName() {
        return name();
    }

    public int getValue() {
        return value;
    }
}
