/*
 * Lets around advice proceed into the second reStoreDefaultSortMartAttributes body, reading the
 * MarsIFImpl, Company, two ints and JoinPoint from state slots zero to four, then returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure773 extends AroundClosure { public MarsIFImpl$AjcClosure773(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.reStoreDefaultSortMartAttributes_aroundBody772((MarsIFImpl) state[0],(com.fenmetia.tm.data.Company) state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(org.aspectj.lang.JoinPoint) state[4]);
return null; }}
