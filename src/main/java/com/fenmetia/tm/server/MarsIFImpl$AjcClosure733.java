/*
 * Lets around advice proceed into an enableMarsNotification body, passing the MarsIFImpl, Company,
 * int and JoinPoint it unpacks; run returns null because the body is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure733 extends AroundClosure { public MarsIFImpl$AjcClosure733(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.enableMarsNotification_aroundBody732((MarsIFImpl) args[0],(com.fenmetia.tm.data.Company) state[1],Conversions.intValue(state[2]),(org.aspectj.lang.JoinPoint) state[3]);
return null; }}
