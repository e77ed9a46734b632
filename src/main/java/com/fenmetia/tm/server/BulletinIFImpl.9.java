/*
 * Spring service implementing BulletinIF, containing only a helper that rethrows any throwable
 * undeclared.
 */
package com.fenmetia.tm.server;

import org.springframework.stereotype.Service;

@Service
public class BulletinIFImpl implements BulletinIF {

	// Throws the given throwable unchecked, so checked exceptions pass without being declared.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Erasure turns this cast into a no-op at runtime, so the same throwable propagates
		// unchanged.
		throw (T) thrown;
	}
}
