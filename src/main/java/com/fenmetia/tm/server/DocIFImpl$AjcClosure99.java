/*
 * Lets around advice resume the deletePhysicalFile body: run takes the DocIFImpl target from the
 * array passed to run and the User, Company, Project, Doc and JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure99 extends AroundClosure {

	public DocIFImpl$AjcClosure99(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State index 0 is skipped in favor of the array passed to run.
		DocIFImpl.deletePhysicalFile_aroundBody98((DocIFImpl) args[0], (User) state[1], (Company) state[2], (Project) state[3], (Doc) state[4], (JoinPoint) state[5]);
		return null;
	}
}
