package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.UdaEnabled;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume sendEmailNotification_aroundBody10, with the target taken from args[0]
 * and the other arguments taken from state slots 1 to 6.
 */
public class TriggerIFImpl$AjcClosure11 extends AroundClosure {
 public TriggerIFImpl$AjcClosure11(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // The state array holds objects, so the int in slot 1 arrives boxed and is unboxed with
  // Conversions.intValue before the call; run then returns null.
  TriggerIFImpl.sendEmailNotification_aroundBody10((TriggerIFImpl)args[0], Conversions.intValue(state[1]), (Project)state[2], (UdaEnabled)state[3], (UdaEnabled)state[4], (Trigger)state[5], (JoinPoint)state[6]);
  return  null;
 }
}
