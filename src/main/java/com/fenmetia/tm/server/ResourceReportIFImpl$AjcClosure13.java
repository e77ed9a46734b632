/*
 * Holds the arguments of one setupAutoEmail call so around advice can proceed with it. run casts
 * the stored company, user, project, report and form setting back to their types and invokes the
 * method body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceReportIFImpl$AjcClosure13 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// The instance is taken from the args passed to run, so state[0] is left unread.
		ResourceReportIFImpl.setupAutoEmail_aroundBody12(target, (Company) state[1], (User) state[2],
				(Project) state[3], (ResourceReport) state[4], (FormSetting) state[5],
				(JoinPoint) state[6]);
		return null;
	}
}
