/*
 * Holds one deleteProjSubTeamMember call so that an around advice can resume it through run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure27 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure27(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver and the int in slot 1 both come from the stored state. The void body makes
      // run return null.
      TaskFlowIFImpl.deleteProjSubTeamMember_aroundBody26((TaskFlowIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
      return null;
   }
}
