/*
 * Marks transactional applications, declaring nothing beyond Appl.
 */
package com.ibm.apc.placemap.artefacts;

public interface ApplTransactional extends Appl {

}
