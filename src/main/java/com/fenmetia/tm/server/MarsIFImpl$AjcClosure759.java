/*
 * Lets around advice proceed into a genMarsKey body with two MarsIFImpl references and the
 * JoinPoint from the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure759 extends AroundClosure { public MarsIFImpl$AjcClosure759(Object[] args) { super(args); }
/**
 * The int key is boxed with Conversions.intObject for the Object return.
 */
public Object run(Object[] args) { Object[] state = super.state;return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody758((MarsIFImpl) state[0],(com.fenmetia.tm.server.MarsIFImpl) state[1],(org.aspectj.lang.JoinPoint) state[2]));
}}
