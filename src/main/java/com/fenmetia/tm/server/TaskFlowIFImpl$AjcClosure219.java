/*
 * An around-closure for createAllProcessInstanceObjByProcess that feeds eight stored values to
 * createAllProcessInstanceObjByProcess_aroundBody218 and returns its int result as an Integer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure219 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure219(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 4 is passed as a plain Object with no cast, slots 0 and 1 are both TaskFlowIFImpl,
      // and slot 6 is unboxed to int.
      int result = TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody218((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (Company)state[2], (com.fenmetia.tm.data.Process)state[3], state[4], (Map)state[5], Conversions.intValue(state[6]), (JoinPoint)state[7]);
      return Conversions.intObject(result);
   }
}
