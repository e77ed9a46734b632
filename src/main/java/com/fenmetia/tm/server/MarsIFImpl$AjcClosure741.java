/*
 * Lets around advice proceed into the second createMarsNotification body, taking the MarsIFImpl,
 * Company, User, FormSetting and JoinPoint from the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure741 extends AroundClosure { public MarsIFImpl$AjcClosure741(Object[] args) { super(args); }
/**
 * The int result is boxed with Conversions.intObject before going back to the advice.
 */
public Object run(Object[] args) { Object[] state = super.state;return Conversions.intObject(MarsIFImpl.createMarsNotification_aroundBody740((com.fenmetia.tm.server.MarsIFImpl) state[0],(com.fenmetia.tm.data.Company) state[1],(com.fenmetia.tm.data.User) state[2],(com.fenmetia.framework.servlet.FormSetting) state[3],(org.aspectj.lang.JoinPoint) state[4]));
}}
