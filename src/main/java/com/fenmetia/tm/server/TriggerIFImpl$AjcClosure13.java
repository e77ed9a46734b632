package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.UdaEnabled;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume sendEmailNotification_aroundBody12, reading every argument, the target
 * in slot 0 included, from the captured state, so any args passed to run are ignored.
 */
public class TriggerIFImpl$AjcClosure13 extends AroundClosure {
 public TriggerIFImpl$AjcClosure13(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // The int in slot 1 arrives boxed in the Object array and is unboxed with Conversions.intValue;
  // run always returns null.
  TriggerIFImpl.sendEmailNotification_aroundBody12((TriggerIFImpl)state[0], Conversions.intValue(state[1]), (Project)state[2], (UdaEnabled)state[3], (UdaEnabled)state[4], (Trigger)state[5], (JoinPoint)state[6]);
  return  null;
 }
}
