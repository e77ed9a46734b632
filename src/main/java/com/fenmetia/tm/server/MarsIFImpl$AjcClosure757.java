/*
 * Lets around advice proceed into the second createMarsNotificationRecord body, reading the
 * MarsIFImpl, Company, three ints and JoinPoint from state slots zero to five, then returning
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure757 extends AroundClosure { public MarsIFImpl$AjcClosure757(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.createMarsNotificationRecord_aroundBody756((com.fenmetia.tm.server.MarsIFImpl) state[0],(com.fenmetia.tm.data.Company) state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(org.aspectj.lang.JoinPoint) state[5]);
return null; }}
