package com.fenmetia.tm.server;

/**
 * Argument checks of the services. Keys of stored objects come from the key sequences, whose
 * first value is START_OBJECT_KEY.
 */
public final class TMConstraint {
	public static final int START_OBJECT_KEY = 1;

	private TMConstraint() {
	}

	/** Throws IllegalArgumentException when the condition does not hold. */
	public static void assertTrue(boolean condition) {
		if (!condition)
			throw new IllegalArgumentException("constraint violated");
	}
}
