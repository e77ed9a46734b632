/*
 * Replays updateIssueTypeSeqInProj_aroundBody942 with the instance, four ints, a String and the
 * JoinPoint, all taken from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure943 extends AroundClosure {

  public MarsIFImpl$AjcClosure943(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Conversions.intValue unboxes each of slots 1 to 4, and the String in slot 5 is cast
    // directly.
    MarsIFImpl.updateIssueTypeSeqInProj_aroundBody942((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(String) state[5], 
(JoinPoint) state[6]);
    // Null satisfies run's Object return, since the call yields nothing.
    return null;
  }
}
