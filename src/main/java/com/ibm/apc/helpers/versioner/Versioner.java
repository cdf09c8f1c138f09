package com.ibm.apc.helpers.versioner;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The version of an object that changes, so that two copies can cheaply be
 * seen to (possibly) hold the same contents. Every new version is one no
 * <tt>Versioner</tt> ever had; only a copy of a Versioner equals it.
 */
public class Versioner {

	private static final AtomicLong lastVersion = new AtomicLong();

	private long version;

	public Versioner() {
		this.version = lastVersion.incrementAndGet();
	}

	public Versioner(Versioner other) {
		this.version = other.version;
	}

	/**
	 * @return an independent copy that equals this one.
	 */
	public Versioner dup() {
		return new Versioner(this);
	}

	/**
	 * Move on to a version that no Versioner has had before.
	 */
	public void incVersion() {
		this.version = lastVersion.incrementAndGet();
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof Versioner) && ((Versioner) other).version == this.version;
	}

	@Override
	public int hashCode() {
		return (int) (version ^ (version >>> 32));
	}

	@Override
	public String toString() {
		return "v" + version;
	}
}
