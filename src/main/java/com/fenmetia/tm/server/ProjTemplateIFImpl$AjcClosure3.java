/*
 * AroundClosure letting around advice on updateProjectTemplate proceed into
 * updateProjectTemplate_aroundBody2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.webmacro.servlet.WebContext;

public class ProjTemplateIFImpl$AjcClosure3 extends AroundClosure {
	public ProjTemplateIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The instance comes from args[0] passed to run and state[0] is skipped; state supplies
		// the Project, Company, FormSetting, WebMacro WebContext and JoinPoint in slots 1 to 5,
		// and null is returned.
		ProjTemplateIFImpl.updateProjectTemplate_aroundBody2((ProjTemplateIFImpl)args[0], (Project)state[1], (Company)state[2], (FormSetting)state[3], (WebContext)state[4], (JoinPoint)state[5]);
		return null;
	}
}
