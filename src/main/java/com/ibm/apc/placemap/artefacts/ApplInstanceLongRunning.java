/*
 * Marks long-running application instances, declaring nothing beyond ApplInstance.
 */
package com.ibm.apc.placemap.artefacts;

public interface ApplInstanceLongRunning extends ApplInstance {

}
