/*
 * An AspectJ AroundClosure through which around advice on admin_do_update reaches its body,
 * admin_do_update_aroundBody10, with the ProjTemplate, Company and FormSetting held in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTemplate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjTemplateIFImpl$AjcClosure11 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Only the instance is taken from args[0] passed to run; state slots 1 to 4 supply the
		// rest in order, and the closure always returns null.
		ProjTemplateIFImpl.admin_do_update_aroundBody10((ProjTemplateIFImpl)args[0], (ProjTemplate)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
		return null;
	}
}
