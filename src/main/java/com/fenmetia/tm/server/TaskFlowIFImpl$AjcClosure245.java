/*
 * Keeps the arguments of one createTransitionInstanceByTransList call so that an around advice can
 * resume it through run.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure245 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure245(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 both hold a TaskFlowIFImpl, and slots 6 to 9 are unboxed to int. The body
      // returns nothing, so run returns null.
      TaskFlowIFImpl.createTransitionInstanceByTransList_aroundBody244((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (Map)state[2], (List)state[3], (List)state[4], (Map)state[5], Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.intValue(state[9]), (JoinPoint)state[10]);
      return null;
   }
}
