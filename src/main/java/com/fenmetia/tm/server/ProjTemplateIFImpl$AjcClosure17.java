/*
 * AroundClosure letting around advice on deleteProjTemplate proceed into
 * deleteProjTemplate_aroundBody16.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure17 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The instance is args[0] from run, not state[0]; state supplies an unboxed int, the
		// Company, the FormSetting and the JoinPoint in slots 1 to 4, and null is returned.
		ProjTemplateIFImpl.deleteProjTemplate_aroundBody16((ProjTemplateIFImpl)args[0], Conversions.intValue(state[1]), (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
		return null;
	}
}
