/*
 * Replays an advised createCategory call by passing the stored target, category and join point
 * from state slots 0 to 2 to createCategory_aroundBody10.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialCategory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure11 extends AroundClosure{

	public MaterialIFImpl$AjcClosure11(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// The run arguments are unused, and null is returned.
		MaterialIFImpl.createCategory_aroundBody10((MaterialIFImpl)state[0], (MaterialCategory)state[1], (JoinPoint)state[2]);
		return null;
	}
}
