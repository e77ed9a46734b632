/*
 * Wraps one ten-argument createAllProcessInstanceObjByProcess call so that an around advice can
 * continue it by invoking run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure243 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure243(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // All ten arguments, the receiver included, come from the stored state. Slots 3, 4, 7 and 8
      // are unboxed to int, and the int result is boxed for the advice.
      return Conversions.intObject(TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody242((TaskFlowIFImpl)state[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (User)state[5], (Map)state[6], Conversions.intValue(state[7]), Conversions.intValue(state[8]), (JoinPoint)state[9]));
   }
}
