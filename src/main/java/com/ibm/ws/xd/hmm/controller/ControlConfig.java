package com.ibm.ws.xd.hmm.controller;

/**
 * The health controller's settings for the reactions: how long a restart may take, how long
 * a supervised task waits for approval, how long the reaction worker waits for work before it
 * looks again, and how long a task that asked to be retried waits.
 */
public final class ControlConfig {
    private static final ControlConfig INSTANCE = new ControlConfig();

    private final long restartTimeoutMS = 10 * 60 * 1000L;
    private final long approvalTimeOutMS = 24 * 60 * 60 * 1000L;
    private final long workWaitMS = 5 * 1000L;
    private volatile long retryDelayMS = 30 * 1000L;

    private ControlConfig() {
    }

    public static ControlConfig getInstance() {
        return INSTANCE;
    }

    public long getRestartTimeoutMS() {
        return restartTimeoutMS;
    }

    public long getApprovalTimeOutMS() {
        return approvalTimeOutMS;
    }

    public long getWorkWaitMS() {
        return workWaitMS;
    }

    public long getRetryDelayMS() {
        return retryDelayMS;
    }

    public void setRetryDelayMS(long ms) {
        retryDelayMS = ms;
    }
}
