/*
 * An around-closure for a createAllProcessInstanceObjByProcess form that takes a Process and an
 * untyped value; run calls createAllProcessInstanceObjByProcess_aroundBody234 and boxes its int
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure235 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure235(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance is read from run's args[0]; slot 3 is passed on as an uncast Object and slot
      // 5 is unboxed to int before the call.
      int result = TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody234((TaskFlowIFImpl)args[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], state[3], (Map)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
      return Conversions.intObject(result);
   }
}
