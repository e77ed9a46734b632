/*
 * Lets around advice proceed into a createMarsNotification body with a MarsIFImpl, Company, User,
 * FormSetting and JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure739 extends AroundClosure { public MarsIFImpl$AjcClosure739(Object[] args) { super(args); }
/**
 * The body's int result is boxed through Conversions.intObject, because run must return an Object
 * to the advice.
 */
public Object run(Object[] args) { Object[] state = super.state;return Conversions.intObject(MarsIFImpl.createMarsNotification_aroundBody738((MarsIFImpl) args[0],(com.fenmetia.tm.data.Company) state[1],(com.fenmetia.tm.data.User) state[2],(com.fenmetia.framework.servlet.FormSetting) state[3],(org.aspectj.lang.JoinPoint) state[4]));
}}
