/*
 * Combines the Wrapper contract over an ApplInstance with the ApplInstance contract, so one object
 * serves as both.
 */
package com.ibm.apc.brain.mapping.application.instances;

import com.ibm.apc.helpers.wrapper.Wrapper;
import com.ibm.apc.placemap.artefacts.ApplInstance;

public interface ApplInstanceWrapper 
extends Wrapper<ApplInstance>, ApplInstance {

}
