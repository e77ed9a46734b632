/*
 * Lets around advice proceed into the other enableMarsNotification body, passing the MarsIFImpl,
 * Company, int and JoinPoint held in the closure state, then returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure735 extends AroundClosure { public MarsIFImpl$AjcClosure735(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.enableMarsNotification_aroundBody734((MarsIFImpl) state[0],(com.fenmetia.tm.data.Company) state[1],Conversions.intValue(state[2]),(org.aspectj.lang.JoinPoint) state[3]);
return null; }}
