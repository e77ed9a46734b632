/*
 * Runs an updateActionActualFinish body for an intercepted call with an Action and a Timestamp,
 * then returns null, since that body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Action;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure825 extends AroundClosure {

	public MarsIFImpl$AjcClosure825(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0]; only slots 1 to 3 of state are read.
		Object[] state = this.state;
		MarsIFImpl.updateActionActualFinish_aroundBody824((MarsIFImpl) args[0],
				(Action) state[1], (Timestamp) state[2], (JoinPoint) state[3]);
		return null;
	}

}
