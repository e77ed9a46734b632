/*
 * Lets around advice proceed into an addMeetingAttendants body with a MarsIFImpl, three ints, a
 * JSONArray and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure761 extends AroundClosure { public MarsIFImpl$AjcClosure761(Object[] args) { super(args); }
/**
 * The three Integers are unboxed with Conversions.intValue; run returns null because the body is
 * void.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.addMeetingAttendants_aroundBody760((MarsIFImpl) args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(org.json.JSONArray) state[4],(org.aspectj.lang.JoinPoint) state[5]);
return null; }}
