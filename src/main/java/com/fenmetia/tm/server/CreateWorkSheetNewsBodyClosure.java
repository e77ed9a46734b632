/*
 * Wraps a createWorkSheetNews call in an AspectJ around closure whose run calls
 * NewsIFImpl.createWorkSheetNewsBody and boxes the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CreateWorkSheetNewsBodyClosure extends AroundClosure {

	public CreateWorkSheetNewsBodyClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Only the receiver comes from run's args, slot 0; user, company, worksheet, form setting
		// and join point come from state slots 1 to 5.
		Object[] state = (Object[]) super.state;
		return
			Conversions.intObject(
				NewsIFImpl.createWorkSheetNewsBody((NewsIFImpl)args[0], (User)state[1], (Company)state[2], (WorkSheet)state[3], (FormSetting)state[4], (JoinPoint)state[5])
			);
	}
}
