/*
 * Lets around advice proceed into a genMarsKey body with two MarsIFImpl references and the
 * JoinPoint, then boxes the int key with Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure75 extends AroundClosure { public MarsIFImpl$AjcClosure75(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody74((MarsIFImpl) state[0],(com.fenmetia.tm.server.MarsIFImpl) state[1],(org.aspectj.lang.JoinPoint) state[2]));
}}
