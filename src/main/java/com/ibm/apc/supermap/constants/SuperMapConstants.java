/*
 * Holds one shared constant: a resource bundle name, set to null.
 */
package com.ibm.apc.supermap.constants;

public class SuperMapConstants {
	public final static String RESOURCE_BUNDLE_NAME = null;
}
