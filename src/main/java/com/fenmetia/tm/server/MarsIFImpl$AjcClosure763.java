/*
 * Lets around advice proceed into the second addMeetingAttendants body, reading the MarsIFImpl,
 * three ints, JSONArray and JoinPoint from state slots zero to five.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure763 extends AroundClosure { public MarsIFImpl$AjcClosure763(Object[] args) { super(args); }
/**
 * The body is void, so run returns null.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.addMeetingAttendants_aroundBody762((MarsIFImpl) state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(org.json.JSONArray) state[4],(org.aspectj.lang.JoinPoint) state[5]);
return null; }}
