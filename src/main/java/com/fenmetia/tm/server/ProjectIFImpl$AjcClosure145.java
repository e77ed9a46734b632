/*
 * Calls prepareParametersForDocumentFilter_aroundBody144 and returns its result, pairing an
 * instance passed to run with a WebContext, FormSetting, ProjectBase and list from the captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ProjectBase;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.webmacro.servlet.WebContext;

public class ProjectIFImpl$AjcClosure145 extends AroundClosure {
	public ProjectIFImpl$AjcClosure145(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] is skipped because args[0] supplies the instance, and the join point is in slot
		// 5.
		return ProjectIFImpl.prepareParametersForDocumentFilter_aroundBody144((ProjectIFImpl) args[0],
				(WebContext) state[1], (FormSetting) state[2], (ProjectBase) state[3], (List) state[4],
				(JoinPoint) state[5]);
	}
}
