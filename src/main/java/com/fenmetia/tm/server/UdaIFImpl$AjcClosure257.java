/*
 * Resumes an enableWorkSheetBias call using only saved state: the target in slot 0, then Company,
 * WorkSheet, List and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure257 extends AroundClosure {

	public UdaIFImpl$AjcClosure257(Object[] args) {
		super(args);
	}

	/**
	 * The args parameter is ignored, so arguments passed when proceeding do not change what the
	 * body receives.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.enableWorkSheetBias_aroundBody256(
							(UdaIFImpl) state[0],
							(Company) state[1],
							(WorkSheet) state[2],
							(List) state[3],
							(JoinPoint) state[4]);
		return ret;
	}

}
