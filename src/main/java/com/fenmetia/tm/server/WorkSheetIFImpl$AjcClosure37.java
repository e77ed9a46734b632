/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.setMasterDataKeyIndex_aroundBody36 with
 * the instance in state slot 0.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure37 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The User sits in slot 1 and the Company in slot 2, followed by the WorkSheet, the
		// FormSetting and the JoinPoint; run returns null.
		WorkSheetIFImpl.setMasterDataKeyIndex_aroundBody36((WorkSheetIFImpl) state[0], (User) state[1],
				(Company) state[2], (WorkSheet) state[3], (FormSetting) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
