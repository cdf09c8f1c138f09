/*
 * Holds a server key and a count of conditions with reactions in progress, which toString reports.
 */
package com.ibm.ws.xd.hmm.info;

import com.ibm.ws.xd.admin.utils.ServerKey;

/** A server's health status: how many of its conditions have reactions in progress. */
public class HealthStatusImpl {
    private final ServerKey key;
    /**
     * Volatile so a count set by one thread is seen by readers on others; nothing here limits its
     * range.
     */
    private volatile int conditionsInProgress;

    public HealthStatusImpl(ServerKey key) {
        this.key = key;
    }

    public ServerKey getKey() {
        return key;
    }

    public int getConditionsInProgress() {
        return conditionsInProgress;
    }

    public void setConditionsInProgress(int conditionsInProgress) {
        this.conditionsInProgress = conditionsInProgress;
    }

    public String toString() {
        return "health status of " + key + ": " + conditionsInProgress + " condition(s) with reactions in progress";
    }
}
