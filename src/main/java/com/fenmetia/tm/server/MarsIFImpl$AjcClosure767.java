/*
 * Lets around advice proceed into a reorderMarsAttributes body with a MarsIFImpl, Company,
 * FormSetting, a ValidationException passed as an argument, and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure767 extends AroundClosure { public MarsIFImpl$AjcClosure767(Object[] args) { super(args); }
/**
 * The body is void, so run returns null.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.reorderMarsAttributes_aroundBody766((MarsIFImpl) args[0],(com.fenmetia.tm.data.Company) state[1],(com.fenmetia.framework.servlet.FormSetting) state[2],(com.fenmetia.framework.common.ValidationException) state[3],(org.aspectj.lang.JoinPoint) state[4]);
return null; }}
