/*
 * Calls updateIssueTypeGroupRelationMoveType_aroundBody936, a three-int form of that operation,
 * through the AroundClosure run method.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure937 extends AroundClosure {

  public MarsIFImpl$AjcClosure937(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 1 to 3 are unboxed with Conversions.intValue, and slot 4 holds the JoinPoint.
    MarsIFImpl.updateIssueTypeGroupRelationMoveType_aroundBody936((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(JoinPoint) state[4]);
    // The method yields nothing, so null is returned.
    return null;
  }
}
