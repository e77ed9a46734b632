/*
 * Lets around advice resume updateTaskNotificationRecord_aroundBody0: run takes the target from
 * args[0] and the record and join point from state slots 1 and 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskNotificationRecord;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TriggerIFImpl$AjcClosure1 extends AroundClosure {
 public TriggerIFImpl$AjcClosure1(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  TriggerIFImpl.updateTaskNotificationRecord_aroundBody0((TriggerIFImpl)args[0], (TaskNotificationRecord)state[1], (JoinPoint)state[2]);
  // The wrapped call yields nothing, so proceeding always gives null.
  return  null;
 }
}
