/*
 * Replays updateIssueTypeMenuGroupName_aroundBody902, a call with no result, through the
 * AroundClosure run entry point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure903 extends AroundClosure {

  public MarsIFImpl$AjcClosure903(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Three ints are unboxed from slots 1 to 3, followed by a String in slot 4 and the JoinPoint
    // in slot 5.
    MarsIFImpl.updateIssueTypeMenuGroupName_aroundBody902((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(String) state[4], 
(JoinPoint) state[5]);
    // The target returns nothing, so null fills run's Object result.
    return null;
  }
}
