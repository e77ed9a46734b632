/*
 * Replays insertNewIssueTypeToGroup_aroundBody924 from the state array stored by the constructor:
 * the instance, three ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure925 extends AroundClosure {

  public MarsIFImpl$AjcClosure925(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Each int slot is unboxed with Conversions.intValue before the static call.
    MarsIFImpl.insertNewIssueTypeToGroup_aroundBody924((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(JoinPoint) state[4]);
    // The method yields nothing, so null is returned.
    return null;
  }
}
