/*
 * Replays updateIssueTypeGroupName_aroundBody920 with the instance, two ints, a String and the
 * JoinPoint read from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure921 extends AroundClosure {

  public MarsIFImpl$AjcClosure921(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // The two int slots go through Conversions.intValue, and the String in slot 3 is cast
    // directly.
    MarsIFImpl.updateIssueTypeGroupName_aroundBody920((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
(String) state[3], 
(JoinPoint) state[4]);
    // Null is returned because the target yields nothing.
    return null;
  }
}
