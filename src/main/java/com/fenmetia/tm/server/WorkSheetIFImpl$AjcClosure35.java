/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.setMasterDataKeyIndex_aroundBody34, taking
 * the instance from run's own argument array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure35 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Unlike the Company-first closures, this one reads the User from slot 1 before the
		// Company in slot 2, and slot 5 holds the JoinPoint; run returns null.
		WorkSheetIFImpl.setMasterDataKeyIndex_aroundBody34((WorkSheetIFImpl) args[0], (User) state[1],
				(Company) state[2], (WorkSheet) state[3], (FormSetting) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
