/*
 * Calls insertIssueTypeMenuGroup_aroundBody900 with the instance, two ints, a String and the
 * JoinPoint, all read from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure901 extends AroundClosure {

  public MarsIFImpl$AjcClosure901(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Conversions.intObject wraps the primitive int result, because run is declared to return
    // Object.
    return Conversions.intObject(MarsIFImpl.insertIssueTypeMenuGroup_aroundBody900((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
(String) state[3], 
(JoinPoint) state[4]));
  }
}
