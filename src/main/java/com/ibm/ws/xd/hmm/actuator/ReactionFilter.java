package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ws.xd.hmm.controller.ServerInstance;
import com.ibm.ws.xd.hmm.subsystem.HmmSubSystem;

import java.util.Iterator;
import java.util.List;

/** Drops the conditions handed to ReactionManager.dispatch that have nothing to react with. */
public class ReactionFilter {

    /** Removes, in place, null entries and conditions without reactions. */
    public void filter(ServerInstance si, List<?> subsystems, int newState) {
        for (Iterator<?> i = subsystems.iterator(); i.hasNext();) {
            HmmSubSystem ss = (HmmSubSystem) i.next();
            if (ss == null || ss.getReactions() == null || ss.getReactions().isEmpty()) {
                i.remove();
            }
        }
    }
}
