/*
 * Lets around advice proceed into an updateMarsDetailViewFlag body with a MarsIFImpl, five ints, a
 * String and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure775 extends AroundClosure { public MarsIFImpl$AjcClosure775(Object[] args) { super(args); }
/**
 * Slots one to five are unboxed with Conversions.intValue, and slot six is cast to String; run
 * returns null.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.updateMarsDetailViewFlag_aroundBody774((MarsIFImpl) args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),(String) state[6],(org.aspectj.lang.JoinPoint) state[7]);
return null; }}
