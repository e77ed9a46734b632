/*
 * An around-closure for a createAllProcessInstanceObjByProcess form whose value after the Company
 * is an int; run calls createAllProcessInstanceObjByProcess_aroundBody220 and boxes the result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure221 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure221(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from run's args[0]; slot 3 is passed on as an uncast Object and slot 4
      // is cast to a raw Map.
      int result = TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody220((TaskFlowIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), state[3], (Map)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
      return Conversions.intObject(result);
   }
}
