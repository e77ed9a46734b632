/*
 * Resumes an updateMasterDataBIAs call from saved state alone. Slots 0 to 5 are cast to the
 * target, Company, User, WorkSheet, FormSetting and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure299 extends AroundClosure {

	public UdaIFImpl$AjcClosure299(Object[] args) {
		super(args);
	}

	/**
	 * The args parameter is unused; changing the stored state slot order would break the casts
	 * below.
	 */
	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.updateMasterDataBIAs_aroundBody298((UdaIFImpl) state[0],
									 (Company)state[1],
									 (User)state[2],
									 (WorkSheet)state[3],
									 (FormSetting)state[4],
									 (JoinPoint)state[5]);
		return ret;
	}

}
