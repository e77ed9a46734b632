/*
 * Replays updateIssueTypeGroupRelationMoveType_aroundBody938 from the constructor's argument
 * array: the instance, three ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure939 extends AroundClosure {

  public MarsIFImpl$AjcClosure939(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Each of slots 1 to 3 must contain a boxed integer for Conversions.intValue to unbox.
    MarsIFImpl.updateIssueTypeGroupRelationMoveType_aroundBody938((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(JoinPoint) state[4]);
    // Null is returned because the call produces no value.
    return null;
  }
}
