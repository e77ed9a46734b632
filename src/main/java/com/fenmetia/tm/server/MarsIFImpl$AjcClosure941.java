/*
 * Invokes updateIssueTypeSeqInProj_aroundBody940 through an AroundClosure with four ints, a String
 * and the JoinPoint, and returns no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure941 extends AroundClosure {

  public MarsIFImpl$AjcClosure941(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 1 to 4 are unboxed ints, slot 5 is cast to String, and slot 6 is the JoinPoint. The
    // order must match the target exactly.
    MarsIFImpl.updateIssueTypeSeqInProj_aroundBody940((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(String) state[5], 
(JoinPoint) state[6]);
    // The target returns nothing, so run returns null.
    return null;
  }
}
