/*
 * Lets around advice proceed into a clearMarsNotificationRecord body with a MarsIFImpl, one int
 * and the JoinPoint; the body is void, so run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure747 extends AroundClosure { public MarsIFImpl$AjcClosure747(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.clearMarsNotificationRecord_aroundBody746((MarsIFImpl) args[0],Conversions.intValue(state[1]),(org.aspectj.lang.JoinPoint) state[2]);
return null; }}
