/*
 * Holds the arguments of one createAllProcessInstanceObjByProcess call so that an around advice
 * can resume that call later through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure237 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure237(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The seven state slots are cast back in their stored order, slot 5 is unboxed to int, and
      // the int result is boxed again for the advice.
      return Conversions.intObject(TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody236((TaskFlowIFImpl)state[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], state[3], (Map)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]));
   }
}
