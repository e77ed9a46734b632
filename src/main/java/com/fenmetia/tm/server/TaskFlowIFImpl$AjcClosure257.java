/*
 * Stores one createProjProcess call so that an around advice can let it proceed by invoking run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure257 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure257(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver comes from index 0 of run's argument array. The rest come from state: the
      // String in slot 5, the List in slot 7, and ints unboxed from slots 4 and 6.
      TaskFlowIFImpl.createProjProcess_aroundBody256((TaskFlowIFImpl)os[0], (Company)state[1], (User)state[2], (Project)state[3], Conversions.intValue(state[4]), (String)state[5], Conversions.intValue(state[6]), (List)state[7], (JoinPoint)state[8]);
      return null;
   }
}
