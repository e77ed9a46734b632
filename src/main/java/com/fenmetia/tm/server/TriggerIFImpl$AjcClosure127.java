package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume disableExternalService_aroundBody126, reading the target from state
 * slot 0 and the join point from slot 3.
 */
public class TriggerIFImpl$AjcClosure127 extends AroundClosure {
 public TriggerIFImpl$AjcClosure127(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // The two boxed ints in slots 1 and 2 are unboxed with Conversions.intValue, and run always
  // returns null.
  TriggerIFImpl.disableExternalService_aroundBody126((TriggerIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
  return  null;
 }
}
