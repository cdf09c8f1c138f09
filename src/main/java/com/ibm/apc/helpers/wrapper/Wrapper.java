package com.ibm.apc.helpers.wrapper;

/**
 * An object that decorates another and can hand it out.
 */
public interface Wrapper<T> {

	/**
	 * @return the wrapped object.
	 */
	T getInside();
}
