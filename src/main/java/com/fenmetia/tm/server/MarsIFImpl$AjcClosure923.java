/*
 * Calls insertNewIssueTypeToGroup_aroundBody922 through the AroundClosure run method, passing
 * three ints and the JoinPoint, and returns no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure923 extends AroundClosure {

  public MarsIFImpl$AjcClosure923(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 1 to 3 must hold boxed integers for Conversions.intValue, and slot 4 must hold the
    // JoinPoint.
    MarsIFImpl.insertNewIssueTypeToGroup_aroundBody922((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(JoinPoint) state[4]);
    // Returns null, since the call produces no result.
    return null;
  }
}
