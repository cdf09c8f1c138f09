package com.ibm.ws.xd.hmm.actuator;

/**
 * The life of a HealthTask: pending (automatic, queued) or approve (supervised, waiting for
 * approval) become active, which ends completed or failed, or goes to retry and later back to
 * active.
 */
public enum HealthTaskState {
    pending, approve, active, retry, completed, failed
}
