/*
 * Holds one cloneProjProcesses call so that an around advice can resume it through run.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure263 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure263(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver, the List and the two ints unboxed from slots 2 and 3 all come from the
      // stored state. Run returns null.
      TaskFlowIFImpl.cloneProjProcesses_aroundBody262((TaskFlowIFImpl)state[0], (List)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
