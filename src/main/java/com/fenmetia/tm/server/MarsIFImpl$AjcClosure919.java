/*
 * Invokes updateIssueTypeGroupName_aroundBody918 through an AroundClosure with two ints, a String
 * and the JoinPoint, and returns no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure919 extends AroundClosure {

  public MarsIFImpl$AjcClosure919(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 1 and 2 are unboxed ints, slot 3 is cast to String, and slot 4 is the JoinPoint.
    MarsIFImpl.updateIssueTypeGroupName_aroundBody918((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
(String) state[3], 
(JoinPoint) state[4]);
    // The method has no result, so run returns null.
    return null;
  }
}
