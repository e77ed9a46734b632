/*
 * Resumes prepareParametersForDocumentFilter_aroundBody146 with all arguments taken from the
 * stored state, and returns what it yields.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ProjectBase;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.webmacro.servlet.WebContext;

public class ProjectIFImpl$AjcClosure147 extends AroundClosure {
	public ProjectIFImpl$AjcClosure147(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The slots are instance, WebContext, FormSetting, ProjectBase, raw List and join point;
		// the cast does not check the list's element type.
		return ProjectIFImpl.prepareParametersForDocumentFilter_aroundBody146((ProjectIFImpl) state[0],
				(WebContext) state[1], (FormSetting) state[2], (ProjectBase) state[3], (List) state[4],
				(JoinPoint) state[5]);
	}
}
