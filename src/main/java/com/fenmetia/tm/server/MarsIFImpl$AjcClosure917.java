/*
 * Replays activateProjIssueTypeInMenuGroup_aroundBody916 from the state array: the instance, four
 * ints and the JoinPoint, in that order.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure917 extends AroundClosure {

  public MarsIFImpl$AjcClosure917(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 1 to 4 are unboxed with Conversions.intValue, and reordering them would silently swap
    // meanings.
    MarsIFImpl.activateProjIssueTypeInMenuGroup_aroundBody916((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(JoinPoint) state[5]);
    // Null fills the Object return for this call with no result.
    return null;
  }
}
