/*
 * An around-closure for a twelve-slot createAllProcessInstanceObjByProcess form: run unpacks its
 * state, calls createAllProcessInstanceObjByProcess_aroundBody232 and returns the int result
 * boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure233 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure233(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both TaskFlowIFImpl, slot 2 is the Company, slot 3 the Process, slots 4
      // and 5 ints, slots 6 and 7 Users, slot 8 a Map, slots 9 and 10 ints, and slot 11 the
      // JoinPoint.
      int result = TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody232((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (Company)state[2], (com.fenmetia.tm.data.Process)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (User)state[6], (User)state[7], (Map)state[8], Conversions.intValue(state[9]), Conversions.intValue(state[10]), (JoinPoint)state[11]);
      return Conversions.intObject(result);
   }
}
