/*
 * AroundClosure letting around advice on deleteProjTemplate proceed into
 * deleteProjTemplate_aroundBody18 using only captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure19 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// args is ignored; state[0] is the instance, slot 1 an Integer unboxed to int, then
		// Company, FormSetting and JoinPoint, and the closure returns null.
		ProjTemplateIFImpl.deleteProjTemplate_aroundBody18((ProjTemplateIFImpl)state[0], Conversions.intValue(state[1]), (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
		return null;
	}
}
