/*
 * Lets around advice proceed into a createMarsNotificationRecord body with a MarsIFImpl, a
 * Company, three ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure755 extends AroundClosure { public MarsIFImpl$AjcClosure755(Object[] args) { super(args); }
/**
 * Conversions.intValue unboxes each of the three stored Integers; run returns null because the
 * body is void.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.createMarsNotificationRecord_aroundBody754((MarsIFImpl) args[0],(com.fenmetia.tm.data.Company) state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(org.aspectj.lang.JoinPoint) state[5]);
return null; }}
