/*
 * Resumes an enableWorkSheetBias call. The target comes from the run arguments; the Company,
 * WorkSheet, List and JoinPoint come from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure255 extends AroundClosure {

	public UdaIFImpl$AjcClosure255(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// State slot 0 is not read here. args must hold a UdaIFImpl at index 0, or the array
		// access or the cast throws.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.enableWorkSheetBias_aroundBody254(
							(UdaIFImpl) args[0],
							(Company) state[1],
							(WorkSheet) state[2],
							(List) state[3],
							(JoinPoint) state[4]);
		return ret;
	}

}
