package com.ibm.ws.xd.hmm.info;

import com.ibm.ws.xd.admin.utils.ServerKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Publishes the servers' health status: the last status sent for each server, as sent. */
public class StatusSender {
    private static final Map<ServerKey, HealthStatusImpl> PUBLISHED = new ConcurrentHashMap<ServerKey, HealthStatusImpl>();

    public void sendStatus(HealthStatusImpl status) {
        HealthStatusImpl copy = new HealthStatusImpl(status.getKey());
        copy.setConditionsInProgress(status.getConditionsInProgress());
        PUBLISHED.put(status.getKey(), copy);
    }

    public void clearStatus(ServerKey key) {
        PUBLISHED.remove(key);
    }

    /** The status last published for the server, or null. */
    public static HealthStatusImpl getPublishedStatus(ServerKey key) {
        return PUBLISHED.get(key);
    }
}
