/*
 * Lists the three modes: manual, supervised and automatic.
 */
package com.ibm.apc.placemap;

public enum OperationalMode {
	MANUAL, SUPERVISED, AUTOMATIC;
}
