package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume createTriggerLog_aroundBody128, with the target taken from args[0] and
 * the String and join point taken from state slots 4 and 5.
 */
public class TriggerIFImpl$AjcClosure129 extends AroundClosure {
 public TriggerIFImpl$AjcClosure129(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // State slots 1 to 3 hold boxed ints, which Conversions.intValue unboxes; slot 0 is never read,
  // and run returns null.
  TriggerIFImpl.createTriggerLog_aroundBody128((TriggerIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
  return  null;
 }
}
