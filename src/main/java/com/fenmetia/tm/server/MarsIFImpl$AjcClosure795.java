/*
 * Runs the batchUpdateMarsIssue body of an intercepted call, rebuilding its arguments from the
 * AroundClosure state and returning the body's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure795 extends AroundClosure {

	public MarsIFImpl$AjcClosure795(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 5 is cast to a raw List, so its element type is not checked here; slot 7 is unboxed
		// to boolean.
		Object[] state = this.state;
		return MarsIFImpl.batchUpdateMarsIssue_aroundBody794(
				(MarsIFImpl) state[0], (MarsIFImpl) state[1],
				(Company) state[2], (User) state[3], (Project) state[4],
				(List) state[5], (MeetingDiscussion) state[6],
				Conversions.booleanValue(state[7]), (JoinPoint) state[8]);
	}

}
