/*
 * Two demand flavours, LOAD_DEPENDENT and LOAD_INDEPENDENT, each overriding getShortName to return
 * its own fixed short-name constant.
 */
package com.ibm.apc.placemap.demand;

public enum DemandFlavour {

    LOAD_DEPENDENT {
        private final static String SN = "LD";

        public String getShortName() {
            return SN;
        }
    },
    LOAD_INDEPENDENT {
        private final static String SN = "LID";

        public String getShortName() {
            return SN;
        }
    };

    public abstract String getShortName();

}
