/*
 * Keeps one eleven-argument createAllProcessInstanceObjByProcess call so that an around advice can
 * continue it via run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure253 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure253(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // All eleven arguments, receiver included, are read from the stored state. The two User
      // slots are 5 and 6, and the int slots 3, 4, 8 and 9 are unboxed.
      return Conversions.intObject(TaskFlowIFImpl.createAllProcessInstanceObjByProcess_aroundBody252((TaskFlowIFImpl)state[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (User)state[5], (User)state[6], (Map)state[7], Conversions.intValue(state[8]), Conversions.intValue(state[9]), (JoinPoint)state[10]));
   }
}
