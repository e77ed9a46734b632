/*
 * Packs one deleteProjSubTeam call into an AspectJ around-advice closure. Calling run casts the
 * captured values back and invokes the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure17 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure17(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0] of run. Company, user, sub-team and join point come from
		// state slots 1 to 4.
		TaskFlowIFImpl.deleteProjSubTeam_aroundBody16((TaskFlowIFImpl)args[0],(Company)state[1],(User)state[2],(ProjSubTeamBase)state[3],(JoinPoint)state[4]);
		// Null is returned since the body method has no result.
		return null;
	}
}
