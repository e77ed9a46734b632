/*
 * Resumes persist_aroundBody174 for the instance in state[0] and the Bom in state[1], passing the
 * join point from state[2]. The run arguments go unused, and null is returned.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Bom;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure175 extends AroundClosure {

	public MaterialIFImpl$AjcClosure175(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.persist_aroundBody174((MaterialIFImpl) state[0], (Bom) state[1],
				(JoinPoint) state[2]);
		return null;
	}
}
