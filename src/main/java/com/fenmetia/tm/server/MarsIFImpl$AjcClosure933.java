/*
 * Passes an Integer array and three ints to issueTypeListMoveGroup_aroundBody932 through an
 * AroundClosure whose run returns no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure933 extends AroundClosure {

  public MarsIFImpl$AjcClosure933(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 1 is cast to Integer[] as is, with no element unboxing, while slots 2 to 4 go through
    // Conversions.intValue.
    MarsIFImpl.issueTypeListMoveGroup_aroundBody932((MarsIFImpl) args[0], 
(Integer[]) state[1], 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
Conversions.intValue(state[4]), 
(JoinPoint) state[5]);
    // Null fills the Object return.
    return null;
  }
}
