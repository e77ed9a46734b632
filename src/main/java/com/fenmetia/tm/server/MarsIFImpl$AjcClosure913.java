/*
 * Replays deleteIssueTypeMenuGroup_aroundBody912 using the instance, three ints and the JoinPoint,
 * all taken from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure913 extends AroundClosure {

  public MarsIFImpl$AjcClosure913(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Each int slot is unboxed with Conversions.intValue, so the stored values must be boxed
    // integers.
    MarsIFImpl.deleteIssueTypeMenuGroup_aroundBody912((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(JoinPoint) state[4]);
    // Returns null because the call has no result.
    return null;
  }
}
