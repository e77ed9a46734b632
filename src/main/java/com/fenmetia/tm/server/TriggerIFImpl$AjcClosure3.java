package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskNotificationRecord;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets around advice resume updateTaskNotificationRecord_aroundBody2, reading the target, the
 * record and the join point from state slots 0 to 2, so any args passed to run are ignored.
 */
public class TriggerIFImpl$AjcClosure3 extends AroundClosure {
 public TriggerIFImpl$AjcClosure3(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // The wrapped call yields nothing, so run always returns null.
  TriggerIFImpl.updateTaskNotificationRecord_aroundBody2((TriggerIFImpl)state[0], (TaskNotificationRecord)state[1], (JoinPoint)state[2]);
  return  null;
 }
}
