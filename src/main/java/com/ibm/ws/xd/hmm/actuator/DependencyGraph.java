package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ws.xd.admin.utils.ServerKey;
import com.ibm.ws.xd.hmm.controller.ControlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The reaction work-list, shared by the ReactionManager's worker and its callers. Tasks are
 * handed out in the order they were added, one per server at a time: a server's next task
 * waits until the one handed out before it is removed or sent to retry. Pending and active
 * tasks can be handed out; approve tasks once approved; retry tasks once their delay
 * (ControlConfig.getRetryDelayMS) has passed.
 */
public class DependencyGraph {
    private final List<HealthTask> tasks = new ArrayList<HealthTask>();
    private final Set<HealthTask> handedOut = new HashSet<HealthTask>();
    private final Map<HealthTask, Long> retryAt = new HashMap<HealthTask, Long>();
    private long clears;

    public synchronized void add(List<?> newTasks) {
        for (Object task : newTasks) {
            tasks.add((HealthTask) task);
        }
        notifyAll();
    }

    /**
     * The next task to work on. Waits up to ControlConfig.getWorkWaitMS for one and returns
     * null if none came, or at once if the list is cleared meanwhile.
     */
    public synchronized HealthTask get() {
        long clearsAtStart = clears;
        long deadline = System.currentTimeMillis() + ControlConfig.getInstance().getWorkWaitMS();
        while (clears == clearsAtStart) {
            long now = System.currentTimeMillis();
            long wakeAt = deadline;
            Set<ServerKey> busy = new HashSet<ServerKey>();
            for (HealthTask t : handedOut) {
                busy.add(t.getKey());
            }
            for (HealthTask t : tasks) {
                HealthTaskState state = t.getState();
                Long retryTime = retryAt.get(t);
                if (busy.contains(t.getKey()) || state == HealthTaskState.approve || state == HealthTaskState.completed
                    || state == HealthTaskState.failed) {
                    continue;
                }
                if (state == HealthTaskState.retry && retryTime != null && retryTime > now) {
                    wakeAt = Math.min(wakeAt, retryTime);
                    continue;
                }
                handedOut.add(t);
                retryAt.remove(t);
                return t;
            }
            if (now >= deadline) {
                return null;
            }
            waitUntil(wakeAt - now);
        }
        return null;
    }

    private void waitUntil(long ms) {
        try {
            wait(Math.max(1, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Drops a task (done, or no longer wanted). */
    public synchronized void remove(HealthTask task) {
        tasks.remove(task);
        forget(task);
        notifyAll();
    }

    private void forget(HealthTask task) {
        handedOut.remove(task);
        retryAt.remove(task);
    }

    /** Takes back a handed-out task that asked to be retried: it comes back after the retry delay. */
    public synchronized void modify(HealthTask task) {
        handedOut.remove(task);
        retryAt.put(task, System.currentTimeMillis() + ControlConfig.getInstance().getRetryDelayMS());
        notifyAll();
    }

    /** How many tasks the selector selects (asked once for each task). */
    public synchronized int query(HealthTask.Selector selector) {
        int count = 0;
        for (HealthTask t : tasks) {
            if (selector.select(t)) {
                count++;
            }
        }
        return count;
    }

    /** Drops the tasks the selector selects; returns how many. */
    public synchronized int cancel(HealthTask.Selector selector) {
        int count = 0;
        for (Iterator<HealthTask> i = tasks.iterator(); i.hasNext();) {
            HealthTask t = i.next();
            if (selector.select(t)) {
                i.remove();
                forget(t);
                count++;
            }
        }
        notifyAll();
        return count;
    }

    /** Task management approved task id (in the given task state): its tasks become active. */
    public synchronized void approve(long id, long state) {
        for (HealthTask t : tasks) {
            if (t.getId() == id && t.getState() == HealthTaskState.approve) {
                t.setState(HealthTaskState.active);
            }
        }
        notifyAll();
    }

    /** Drops all tasks and wakes a waiting get, which returns null. */
    public synchronized void clear() {
        tasks.clear();
        handedOut.clear();
        retryAt.clear();
        clears++;
        notifyAll();
    }

    public synchronized String toString() {
        return "work list " + tasks + ", handed out " + handedOut;
    }
}
