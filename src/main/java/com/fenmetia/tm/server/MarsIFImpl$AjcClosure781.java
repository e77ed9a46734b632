/*
 * Lets around advice proceed into the second updateMarsSummaryViewFlag body, reading the
 * MarsIFImpl, five ints, a String and the JoinPoint from state slots zero to seven.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure781 extends AroundClosure { public MarsIFImpl$AjcClosure781(Object[] args) { super(args); }
/**
 * The body is void, so run returns null.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.updateMarsSummaryViewFlag_aroundBody780((com.fenmetia.tm.server.MarsIFImpl) state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),(String) state[6],(org.aspectj.lang.JoinPoint) state[7]);
return null; }}
