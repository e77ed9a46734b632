/*
 * Lets around advice proceed into the second reorderMarsAttributes body, casting the MarsIFImpl,
 * Company, FormSetting, ValidationException and JoinPoint from state slots zero to four, then
 * returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure769 extends AroundClosure { public MarsIFImpl$AjcClosure769(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.reorderMarsAttributes_aroundBody768((com.fenmetia.tm.server.MarsIFImpl) state[0],(com.fenmetia.tm.data.Company) state[1],(com.fenmetia.framework.servlet.FormSetting) state[2],(com.fenmetia.framework.common.ValidationException) state[3],(org.aspectj.lang.JoinPoint) state[4]);
return null; }}
