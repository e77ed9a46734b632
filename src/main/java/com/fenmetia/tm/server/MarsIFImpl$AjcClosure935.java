/*
 * Replays issueTypeListMoveGroup_aroundBody934 using the instance, an Integer array, three ints
 * and the JoinPoint read from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure935 extends AroundClosure {

  public MarsIFImpl$AjcClosure935(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // The Integer[] in slot 1 is passed through cast only, and the three int slots are unboxed
    // individually.
    MarsIFImpl.issueTypeListMoveGroup_aroundBody934((MarsIFImpl) state[0], 
(Integer[]) state[1], 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(JoinPoint) state[5]);
    // Returns null because the target has no result.
    return null;
  }
}
