/*
 * Calls updateIssueTypeGroupRelationMoveType_aroundBody928 with two MarsIFImpl references, three
 * ints and the JoinPoint unpacked from the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure929 extends AroundClosure {

  public MarsIFImpl$AjcClosure929(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // The argument layout matches the sibling closure: two instances, then ints in slots 2 to 4,
    // then the JoinPoint in slot 5.
    MarsIFImpl.updateIssueTypeGroupRelationMoveType_aroundBody928((MarsIFImpl) state[0], 
(MarsIFImpl) state[1], 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(JoinPoint) state[5]);
    // The target has no result, so run returns null.
    return null;
  }
}
