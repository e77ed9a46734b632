/*
 * Packs one updateProjSubTeam call into an AspectJ around-advice closure. Calling run rebuilds the
 * typed arguments from the captured Object array and calls the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure15 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure15(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The int parameter sits boxed in slot 3, and Conversions.intValue turns it back into a
		// primitive. Slots 4 to 7 hold the sub-team, two Strings and the team, and slot 8 holds
		// the join point.
		TaskFlowIFImpl.updateProjSubTeam_aroundBody14((TaskFlowIFImpl)state[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(ProjSubTeamBase)state[4],(String)state[5],(String)state[6],(ProjTeam)state[7],(JoinPoint)state[8]);
		// The body method returns nothing, so run yields null.
		return null;
	}
}
