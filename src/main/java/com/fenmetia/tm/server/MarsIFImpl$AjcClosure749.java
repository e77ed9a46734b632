/*
 * Lets around advice proceed into the second clearMarsNotificationRecord body, unboxing the int in
 * state slot one with Conversions.intValue and then returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure749 extends AroundClosure { public MarsIFImpl$AjcClosure749(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.clearMarsNotificationRecord_aroundBody748((com.fenmetia.tm.server.MarsIFImpl) state[0],Conversions.intValue(state[1]),(org.aspectj.lang.JoinPoint) state[2]);
return null; }}
