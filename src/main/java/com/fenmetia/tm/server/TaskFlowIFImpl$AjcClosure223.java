/*
 * An around-closure that replays the Company-and-int createAllProcessInstanceObjByProcess form
 * into createAllProcessInstanceObjByProcess_aroundBody222 and boxes its int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure223 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure223(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // All seven values come from state, with the instance in slot 0 and the JoinPoint in slot 6;
      // slot 3 is passed on as an uncast Object.
      int result = TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody222((TaskFlowIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), state[3], (Map)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
      return Conversions.intObject(result);
   }
}
