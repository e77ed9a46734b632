package com.fenmetia.tm.server.fulltextsearch.auth;

/**
 *  The abstract strategy for check privileges. Allowing multiple implement so that
 *  simple strategy will also exist. 
 *
 */
public interface Strategy {
	/**
	 * Takes no arguments and returns nothing. An implementation works on state given at
	 * construction and records its result there.
	 */
	public void checkPrivilege();
}
