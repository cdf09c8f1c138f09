package com.ibm.ws.xd.hmm.actuator;

import com.ibm.ws.xd.admin.utils.ServerKey;

/**
 * Puts the server into maintenance mode (action 3), also breaking session affinity (4) or
 * stopping it (7), or takes it out of maintenance mode (6). Any other value has no plan.
 */
public class MaintenanceModeTask extends HealthTask {
    public MaintenanceModeTask(ServerKey key, String conditionName, String conditionType, int actionValue) {
        this(key, conditionName, conditionType, variant(actionValue));
    }

    private MaintenanceModeTask(ServerKey key, String conditionName, String conditionType, String[] variant) {
        super(key, conditionName, conditionType, null, variant[0], variant[1]);
    }

    /** The HmmText reaction key and the server operation of an action value. */
    private static String[] variant(int actionValue) {
        switch (actionValue) {
            case 3:
                return new String[] { "Reaction_SetMaintMode", "setMaintenanceMode" };
            case 4:
                return new String[] { "Reaction_SetMaintModeBreak", "setMaintenanceModeBreakAffinity" };
            case 6:
                return new String[] { "Reaction_UnSetMaintMode", "unsetMaintenanceMode" };
            case 7:
                return new String[] { "Reaction_SetMaintModeStop", "setMaintenanceModeAndStop" };
            default:
                return new String[] { "Reaction", null };
        }
    }
}
