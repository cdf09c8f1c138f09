/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ibm.apc.placemap.impl.artefacts;

class ApplGroupBlackBoxImplClosure {
}
