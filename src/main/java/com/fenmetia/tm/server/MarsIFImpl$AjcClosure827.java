/*
 * Runs an updateActionActualFinish body for an intercepted call, reading the receiver, Action,
 * Timestamp and join point from state slots 0 to 3, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Action;

import java.sql.Timestamp;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure827 extends AroundClosure {

	public MarsIFImpl$AjcClosure827(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		MarsIFImpl.updateActionActualFinish_aroundBody826(
				(MarsIFImpl) state[0], (Action) state[1],
				(Timestamp) state[2], (JoinPoint) state[3]);
		return null;
	}

}
