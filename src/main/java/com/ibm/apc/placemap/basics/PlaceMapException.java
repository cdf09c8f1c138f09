package com.ibm.apc.placemap.basics;

/**
 * This checked exception is the base class for the placement map's exceptions.
 *
 */
public class PlaceMapException extends Exception {
	/**
	 * Throwable is Serializable, and changing this value makes instances serialized earlier fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -5441587244632966263L;

	/**
	 * The constructor doesn't do anything other than call its superclass constructor.
	 * @see java.lang.Exception#Exception()
	 */
	public PlaceMapException() {
		super();
	}

	/**
	 * The constructor doesn't do anything other than call its superclass constructor.
	 * @param message description of the exception
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public PlaceMapException(String message) {
		super(message);	
	}

	/**
	 * The constructor doesn't do anything other than call its superclass constructor.
	 * @param message description of the exception
	 * @param cause nested exception
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public PlaceMapException(String message, Throwable cause) {
		super(message, cause);	
	}

	/**
	 * The constructor doesn't do anything other than call its superclass constructor.
	 * @param cause nested exception
	 * @see java.lang.Exception#Exception(java.lang.Throwable)
	 */
	public PlaceMapException(Throwable cause) {
		// Throwable takes the message from cause.toString(), or leaves it null when cause is null.
		super (cause);
	}

}
