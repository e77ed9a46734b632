/*
 * Lets around advice proceed into the second updateMarsNotification body, reading the MarsIFImpl,
 * Company, User, FormSetting, MarsNotification and JoinPoint from slots zero to five of the state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure745 extends AroundClosure { public MarsIFImpl$AjcClosure745(Object[] args) { super(args); }
/**
 * The int result is boxed with Conversions.intObject for the Object return.
 */
public Object run(Object[] args) { Object[] state = super.state;return Conversions.intObject(MarsIFImpl.updateMarsNotification_aroundBody744((com.fenmetia.tm.server.MarsIFImpl) state[0],(com.fenmetia.tm.data.Company) state[1],(com.fenmetia.tm.data.User) state[2],(com.fenmetia.framework.servlet.FormSetting) state[3],(com.fenmetia.tm.data.MarsNotification) state[4],(org.aspectj.lang.JoinPoint) state[5]));
}}
