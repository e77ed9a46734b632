/*
 * Invokes deleteIssueTypeMenuGroup_aroundBody910 through an AroundClosure, passing three ints and
 * the JoinPoint, and produces no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure911 extends AroundClosure {

  public MarsIFImpl$AjcClosure911(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 1 to 3 are each unboxed with Conversions.intValue, and slot 4 must be the JoinPoint.
    MarsIFImpl.deleteIssueTypeMenuGroup_aroundBody910((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
Conversions.intValue(state[3]), 
(JoinPoint) state[4]);
    // Null satisfies the Object return, since the target gives no value.
    return null;
  }
}
