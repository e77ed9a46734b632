/*
 * Replays updateIssueTypeSeqInProj_aroundBody930 from the state array captured at construction,
 * which holds eight arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure931 extends AroundClosure {

  public MarsIFImpl$AjcClosure931(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 0 and 1 are MarsIFImpl references, slots 2 to 5 are unboxed ints, slot 6 is a String
    // and slot 7 is the JoinPoint. A mismatched reference type throws ClassCastException.
    MarsIFImpl.updateIssueTypeSeqInProj_aroundBody930((MarsIFImpl) state[0], 
(MarsIFImpl) state[1], 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
Conversions.intValue(state[5]), 
(String) state[6], 
(JoinPoint) state[7]);
    // The call returns nothing, so run yields null.
    return null;
  }
}
