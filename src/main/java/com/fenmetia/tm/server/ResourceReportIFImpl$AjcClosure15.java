/*
 * Lets around advice continue a setupAutoEmail call. The stored array holds the instance and every
 * argument, and run passes them, cast back, to the method body and then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceReportIFImpl$AjcClosure15 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Everything comes from the stored array, including the instance in state[0]. The args
		// given to run are not used.
		ResourceReportIFImpl.setupAutoEmail_aroundBody14((ResourceReportIFImpl) state[0],
				(Company) state[1], (User) state[2],
				(Project) state[3], (ResourceReport) state[4], (FormSetting) state[5],
				(JoinPoint) state[6]);
		return null;
	}
}
