/*
 * Lets around advice proceed into a genMarsKey body with two MarsIFImpl references and the
 * JoinPoint from the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure737 extends AroundClosure { public MarsIFImpl$AjcClosure737(Object[] args) { super(args); }
/**
 * Conversions.intObject boxes the int key so it fits run's Object return type.
 */
public Object run(Object[] args) { Object[] state = super.state;return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody736((MarsIFImpl) state[0],(com.fenmetia.tm.server.MarsIFImpl) state[1],(org.aspectj.lang.JoinPoint) state[2]));
}}
