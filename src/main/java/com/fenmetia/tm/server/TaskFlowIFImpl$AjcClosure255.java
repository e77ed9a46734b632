/*
 * Holds one enableUdaTaskFlow call so that an around advice can resume it through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure255 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure255(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 both hold a TaskFlowIFImpl, slots 2 and 4 are unboxed to int and slot 5 to
      // boolean. The void body makes run return null.
      TaskFlowIFImpl.enableUdaTaskFlow_aroundBody254((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], Conversions.intValue(state[2]), (ProjectBase)state[3], Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
      return null;
   }
}
