/*
 * Lets around advice resume createMaterials_aroundBody24 using only the values stored as state at
 * construction. The array passed to run is never read.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure25 extends AroundClosure {

	public MaterialIFImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object state[] = this.state;
		MaterialIFImpl.createMaterials_aroundBody24((MaterialIFImpl)state[0], (User)state[1], (List)state[2], (JoinPoint)state[3]);
		return null;
	}
}
