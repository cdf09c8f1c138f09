/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.ibm.apc.brain.mapping.changes.pretexts.impl;

class PretextsImplClosure {}
