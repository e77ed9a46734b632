/*
 * Keeps the arguments of one createTransitionByTransList call so that an around advice can resume
 * it through run.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure285 extends AroundClosure {
   /**
    * The array becomes the closure's state, whose nine slots run reads back in order.
    */
   public TaskFlowIFImpl$AjcClosure285(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 both hold a TaskFlowIFImpl, the two maps and the list fill slots 2 to 4, and
      // slots 5 to 7 are unboxed to int.
      TaskFlowIFImpl.createTransitionByTransList_aroundBody284((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (Map)state[2], (List)state[3], (Map)state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), (JoinPoint)state[8]);
      return null;
   }
}
