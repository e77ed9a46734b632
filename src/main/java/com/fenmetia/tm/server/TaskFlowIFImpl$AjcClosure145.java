/*
 * Packs one directUpdateProjNotes call into an AspectJ around-advice closure. Calling run unpacks
 * the values and invokes the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure145 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure145(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The TaskFlowIFImpl receiver is taken from args[0] of run. The project, user, company,
		// doc, form setting and join point come from state slots 1 to 6.
		TaskFlowIFImpl.directUpdateProjNotes_aroundBody144((TaskFlowIFImpl)args[0],(Project)state[1],(User)state[2],(Company)state[3],(Doc)state[4],(FormSetting)state[5],(JoinPoint)state[6]);
		// Null is returned because the body method yields no value.
		return null;
	}
}
