/*
 * Shared constants for power placement: a null resource bundle name, and paired begin and end
 * marker strings that bracket logged input and output dumps.
 */
package com.ibm.apc.power.worker.constants;

public class PowerConstants {
	public final static String RESOURCE_BUNDLE_NAME = null;	
		
	//String together with logging
	public final static String INPUT_DUMP_BEGIN 	= "**BEGIN POWER-PLACEMENT INPUT DUMP**";
	public final static String INPUT_DUMP_END 		= "**END POWER-PLACEMENT INPUT DUMP**";
	public final static String OUTPUT_DUMP_BEGIN 	= "**BEGIN POWER-PLACEMENT OUTPUT DUMP**";
	public final static String OUTPUT_DUMP_END 		= "**END POWER-PLACEMENT OUTPUT DUMP**";
}
