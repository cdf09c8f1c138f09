/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.ibm.apc.brain.subscriber.impls;

class BLCIsSortedByMaxStoppingUtilityClosure {
}
