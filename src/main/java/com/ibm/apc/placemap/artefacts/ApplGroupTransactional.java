/*
 * Marks transactional application groups, declaring nothing beyond ApplGroup.
 */
package com.ibm.apc.placemap.artefacts;

public interface ApplGroupTransactional extends ApplGroup {

}
