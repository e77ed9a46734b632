package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume deleteExternalService_aroundBody116, with the target taken from
 * args[0] and the join point taken from state slot 3.
 */
public class TriggerIFImpl$AjcClosure117 extends AroundClosure {
 public TriggerIFImpl$AjcClosure117(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // State slots 1 and 2 hold boxed ints, which Conversions.intValue unboxes before the call; run
  // then returns null.
  TriggerIFImpl.deleteExternalService_aroundBody116((TriggerIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
  return  null;
 }
}
