/*
 * AroundClosure letting around advice on admin_do_update proceed into
 * admin_do_update_aroundBody12, rebuilding its arguments solely from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjTemplate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjTemplateIFImpl$AjcClosure13 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Unlike closure 11, the instance is state[0] rather than args[0]; slots 1 to 4 give the
		// ProjTemplate, Company, FormSetting and JoinPoint, and null is returned.
		ProjTemplateIFImpl.admin_do_update_aroundBody12((ProjTemplateIFImpl)state[0], (ProjTemplate)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
		return null;
	}
}
