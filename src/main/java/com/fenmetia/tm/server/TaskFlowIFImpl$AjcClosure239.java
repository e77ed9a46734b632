/*
 * Captures one twelve-argument createAllProcessInstanceObjByProcess call so that an around advice
 * can carry it on by invoking run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure239 extends AroundClosure {
   /**
    * The array becomes the closure's state, and its slot order must match the casts in run.
    */
   public TaskFlowIFImpl$AjcClosure239(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 both hold a TaskFlowIFImpl, slots 4, 5, 9 and 10 are unboxed to int, and the
      // returned int is boxed.
      return Conversions.intObject(TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody238((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (Company)state[2], (com.fenmetia.tm.data.Process)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (User)state[6], (User)state[7], (Map)state[8], Conversions.intValue(state[9]), Conversions.intValue(state[10]), (JoinPoint)state[11]));
   }
}
