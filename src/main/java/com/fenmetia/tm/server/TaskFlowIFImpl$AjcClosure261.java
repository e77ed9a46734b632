/*
 * Keeps one cloneProjProcesses call so that an around advice can continue it via run.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure261 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure261(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver is read from run's argument at index 0, and the List and the two ints come
      // from state slots 1 to 3.
      TaskFlowIFImpl.cloneProjProcesses_aroundBody260((TaskFlowIFImpl)os[0], (List)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
