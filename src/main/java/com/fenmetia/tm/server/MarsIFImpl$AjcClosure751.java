/*
 * Lets around advice proceed into a clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey
 * body with a MarsIFImpl, two ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure751 extends AroundClosure { public MarsIFImpl$AjcClosure751(Object[] args) { super(args); }
/**
 * Each Integer is unboxed with Conversions.intValue, and null is returned because the body is
 * void.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey_aroundBody750((MarsIFImpl) args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(org.aspectj.lang.JoinPoint) state[3]);
return null; }}
