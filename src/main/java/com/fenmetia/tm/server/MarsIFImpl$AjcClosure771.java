/*
 * Lets around advice proceed into a reStoreDefaultSortMartAttributes body with a MarsIFImpl,
 * Company, two ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure771 extends AroundClosure { public MarsIFImpl$AjcClosure771(Object[] args) { super(args); }
/**
 * Both Integers are unboxed with Conversions.intValue, and run returns null.
 */
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.reStoreDefaultSortMartAttributes_aroundBody770((MarsIFImpl) args[0],(com.fenmetia.tm.data.Company) state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
return null; }}
