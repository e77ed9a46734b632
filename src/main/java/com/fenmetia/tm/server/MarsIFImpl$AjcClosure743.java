/*
 * Lets around advice proceed into an updateMarsNotification body with a MarsIFImpl, Company, User,
 * FormSetting, MarsNotification and JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure743 extends AroundClosure { public MarsIFImpl$AjcClosure743(Object[] args) { super(args); }
/**
 * Conversions.intObject boxes the body's int result so that run can return it as an Object.
 */
public Object run(Object[] args) { Object[] state = super.state;return Conversions.intObject(MarsIFImpl.updateMarsNotification_aroundBody742((MarsIFImpl) args[0],(com.fenmetia.tm.data.Company) state[1],(com.fenmetia.tm.data.User) state[2],(com.fenmetia.framework.servlet.FormSetting) state[3],(com.fenmetia.tm.data.MarsNotification) state[4],(org.aspectj.lang.JoinPoint) state[5]));
}}
