package com.fenmetia.tm.server;

/**
 * The states of a stored user that UserIFImpl.openAccountByRM reads and sets (User.getState):
 * ACTIVATED, a person of the company who is active and not archived; OPEN, a person whose account
 * the operator opens, which RoleSchedulerIF stores as an active account. A user found nowhere has
 * neither (0).
 */
public final class NamedObject {
	public static final int ACTIVATED = 1;
	public static final int OPEN = 2;

	private NamedObject() {
	}
}
