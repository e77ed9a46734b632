/*
 * Lets around advice proceed into the suspendMarsNotification body, passing the MarsIFImpl,
 * Company, int and JoinPoint it unpacks; the body is void, so run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure731 extends AroundClosure { public MarsIFImpl$AjcClosure731(Object[] args) { super(args); }
/**
 * Conversions.intValue unboxes the stored Integer back into the int parameter the body expects.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.suspendMarsNotification_aroundBody730((MarsIFImpl) state[0],(com.fenmetia.tm.data.Company) state[1],Conversions.intValue(state[2]),(org.aspectj.lang.JoinPoint) state[3]);
return null; }}
