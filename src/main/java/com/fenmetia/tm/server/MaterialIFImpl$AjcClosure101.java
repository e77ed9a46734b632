/*
 * Holds the captured arguments of an advised updateMaterialInstance call and, when run, feeds them
 * in slot order to updateMaterialInstance_aroundBody100.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure101 extends AroundClosure{

	public MaterialIFImpl$AjcClosure101(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Two MaterialIFImpl values come from slots 0 and 1; the run arguments are ignored, and
		// null is returned whatever the body does.
		MaterialIFImpl.updateMaterialInstance_aroundBody100((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (User)state[2], (StringBuilder)state[3], (MaterialInstance)state[4], (JoinPoint)state[5]);
		return null;
	}
}
