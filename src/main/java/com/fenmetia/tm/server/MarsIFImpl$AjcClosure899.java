/*
 * Invokes insertIssueTypeMenuGroup_aroundBody898 through an AroundClosure and adapts its primitive
 * int result to the Object return that run must give.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure899 extends AroundClosure {

  public MarsIFImpl$AjcClosure899(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Conversions.intObject boxes the int result. Slots 1 and 2 are unboxed with
    // Conversions.intValue, and then come a String and the JoinPoint.
    return Conversions.intObject(MarsIFImpl.insertIssueTypeMenuGroup_aroundBody898((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
(String) state[3], 
(JoinPoint) state[4]));
  }
}
