/*
 * Packs the arguments of one directUpdateProjHref call into an AspectJ around-advice closure, so
 * the advice can resume the call later by invoking run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure143 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure143(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver and all six arguments are cast back from the captured state array by fixed
		// slot, and the array passed to run is not read. A wrong type in any slot throws
		// ClassCastException.
		TaskFlowIFImpl.directUpdateProjHref_aroundBody142((TaskFlowIFImpl)state[0],(Project)state[1],(User)state[2],(Company)state[3],(Doc)state[4],(FormSetting)state[5],(JoinPoint)state[6]);
		// The body method returns nothing, so the closure hands back null to the advice.
		return null;
	}
}
