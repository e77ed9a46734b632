/*
 * Replays an advised create call through create_aroundBody12, passing the stored target, the
 * MaterialCategoryBatchCreator and the join point from state slots 0 to 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchCreator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure13 extends AroundClosure{

	public MaterialIFImpl$AjcClosure13(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// The run arguments are unused, and null is returned to whichever caller proceeds.
		MaterialIFImpl.create_aroundBody12((MaterialIFImpl)state[0], (MaterialCategoryBatchCreator)state[1], (JoinPoint)state[2]);
		return null;
	}
}
