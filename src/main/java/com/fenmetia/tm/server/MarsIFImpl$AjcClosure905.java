/*
 * Replays updateIssueTypeMenuGroupName_aroundBody904 with every argument unpacked from the state
 * array stored by the constructor.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure905 extends AroundClosure {

  public MarsIFImpl$AjcClosure905(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 1 to 3 hold ints for Conversions.intValue. Slot 4 holds a String and slot 5 holds the
    // JoinPoint.
    MarsIFImpl.updateIssueTypeMenuGroupName_aroundBody904((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(String) state[4], 
(JoinPoint) state[5]);
    // Null is returned because the called method yields no value.
    return null;
  }
}
