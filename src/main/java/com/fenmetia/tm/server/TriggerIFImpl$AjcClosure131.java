package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume createTriggerLog_aroundBody130, reading the target from state slot 0
 * and the String and join point from slots 4 and 5.
 */
public class TriggerIFImpl$AjcClosure131 extends AroundClosure {
 public TriggerIFImpl$AjcClosure131(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // Slots 1 to 3 hold boxed ints, which Conversions.intValue unboxes; the args passed to run are
  // ignored, and run returns null.
  TriggerIFImpl.createTriggerLog_aroundBody130((TriggerIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
  return  null;
 }
}
