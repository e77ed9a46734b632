/*
 * Lets around advice proceed into the second
 * clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey body, taking the MarsIFImpl, two
 * ints and the JoinPoint from state slots zero to three, then returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure753 extends AroundClosure { public MarsIFImpl$AjcClosure753(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey_aroundBody752((com.fenmetia.tm.server.MarsIFImpl) state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(org.aspectj.lang.JoinPoint) state[3]);
return null; }}
