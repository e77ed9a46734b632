/*
 * Holds private udaset, isUniqueConstraint and amount fields with no methods.
 */
package com.fenmetia.tm.data;

public class UniqueConstraintOfUda {
	private int udaset;
	private boolean isUniqueConstraint;
	private int amount;
}
