/*
 * Stores one createAllProcessInstanceObjByProcess call so that an around advice can resume it
 * through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure241 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure241(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver is read from index 0 of the array passed to run, so the caller of run must
      // put it there. Slots 1 to 9 come from the stored state, with slots 3, 4, 7 and 8 unboxed to
      // int.
      return Conversions.intObject(TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody240((TaskFlowIFImpl)os[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (User)state[5], (Map)state[6], Conversions.intValue(state[7]), Conversions.intValue(state[8]), (JoinPoint)state[9]));
   }
}
