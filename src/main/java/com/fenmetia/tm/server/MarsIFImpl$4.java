/*
 * Turns an integer key into a ProjTeam for the captured company through the outer instance's
 * workSheetIF, so the lookup can be passed wherever a Function is expected.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTeam;

import java.util.function.Function;

class MarsIFImpl$4 implements Function<Integer, ProjTeam> {
	final Company company;
	final MarsIFImpl outer;

	MarsIFImpl$4(final MarsIFImpl outer, final Company company) {
		this.outer = outer;
		this.company = company;
	}

	@Override
	public ProjTeam apply(Integer key) {
		try {
			return outer.workSheetIF.getProjTeam(company, key);
		} catch (ServerException e) {
			// A ServerException is swallowed and gives null, so callers must read null as a failed
			// lookup.
			return null;
		}
	}

}
