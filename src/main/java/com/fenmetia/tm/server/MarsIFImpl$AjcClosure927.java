/*
 * Replays updateIssueTypeGroupRelationMoveType_aroundBody926, which takes two MarsIFImpl
 * references, three ints and the JoinPoint from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure927 extends AroundClosure {

  public MarsIFImpl$AjcClosure927(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 0 and 1 are both cast to MarsIFImpl, slots 2 to 4 are unboxed ints, and slot 5 is the
    // JoinPoint.
    MarsIFImpl.updateIssueTypeGroupRelationMoveType_aroundBody926((MarsIFImpl) state[0], 
(MarsIFImpl) state[1], 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(JoinPoint) state[5]);
    // Null stands in for the missing return value.
    return null;
  }
}
