/*
 * Captures one eleven-argument createAllProcessInstanceObjByProcess call so that an around advice
 * can resume it through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure251 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure251(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver is taken from run's argument array at index 0, and the other ten slots come
      // from state. Slots 3, 4, 8 and 9 are unboxed to int, and the int result is boxed.
      return Conversions.intObject(TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody250((TaskFlowIFImpl)os[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (User)state[5], (User)state[6], (Map)state[7], Conversions.intValue(state[8]), Conversions.intValue(state[9]), (JoinPoint)state[10]));
   }
}
