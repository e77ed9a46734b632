/*
 * Rebuilds an around-advised archiveCategories call from stored values and runs its body, taking
 * the target instance from the run arguments rather than from the stored state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure1 extends AroundClosure{

	/**
	 * The array given here is kept as state, and run later unpacks it by index.
	 */
	public MaterialIFImpl$AjcClosure1(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// state[0] is never read; slots 1 to 3 must keep this order, or a cast throws
		// ClassCastException.
		MaterialIFImpl.archiveCategories_aroundBody0((MaterialIFImpl)args[0], Conversions.intValue(state[1]), (List)state[2], (JoinPoint)state[3]);
		return null;
	}
}
