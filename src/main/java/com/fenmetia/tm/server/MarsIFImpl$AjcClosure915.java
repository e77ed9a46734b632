/*
 * Calls activateProjIssueTypeInMenuGroup_aroundBody914 with four int arguments and the JoinPoint
 * through the AroundClosure run method.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure915 extends AroundClosure {

  public MarsIFImpl$AjcClosure915(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Four consecutive slots, 1 to 4, are unboxed as ints, and slot 5 holds the JoinPoint.
    MarsIFImpl.activateProjIssueTypeInMenuGroup_aroundBody914((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(JoinPoint) state[5]);
    // The target returns nothing, so null is passed back.
    return null;
  }
}
