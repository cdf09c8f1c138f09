/*
 * Marks transactional application instances, declaring nothing beyond ApplInstance.
 */
package com.ibm.apc.placemap.artefacts;

public interface ApplInstanceTransactional extends ApplInstance {

}
