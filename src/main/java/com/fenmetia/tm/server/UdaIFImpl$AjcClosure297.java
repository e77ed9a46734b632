/*
 * Resumes an updateMasterDataBIAs call. The target comes from args[0]; Company, User, WorkSheet,
 * FormSetting and JoinPoint are cast from state slots 1 to 5 in that order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure297 extends AroundClosure {

	public UdaIFImpl$AjcClosure297(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// State slot 0 is ignored, so a proceed argument array lacking a UdaIFImpl at index 0
		// makes the call fail.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.updateMasterDataBIAs_aroundBody296((UdaIFImpl) args[0],
									 (Company)state[1],
									 (User)state[2],
									 (WorkSheet)state[3],
									 (FormSetting)state[4],
									 (JoinPoint)state[5]);
		return ret;
	}

}
