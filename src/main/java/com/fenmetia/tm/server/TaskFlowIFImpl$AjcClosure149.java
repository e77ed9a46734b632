/*
 * Packs one directUpdateProjCodoc call into an AspectJ around-advice closure. Calling run casts
 * the eight captured values back and invokes the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure149 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure149(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0] of run, and the rest comes from state. Slot 4 is the
		// extra String between company and doc, so doc, form setting and join point sit in slots 5
		// to 7.
		TaskFlowIFImpl.directUpdateProjCodoc_aroundBody148((TaskFlowIFImpl)args[0],(Project)state[1],(User)state[2],(Company)state[3],(String)state[4],(Doc)state[5],(FormSetting)state[6],(JoinPoint)state[7]);
		return null;
	}
}
