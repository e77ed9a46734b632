/*
 * Holds one deleteProjSubTeamMember call so that an around advice can resume it through run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure25 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure25(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // The receiver comes from index 0 of run's argument array, while the int in slot 1 comes
      // from the stored state.
      TaskFlowIFImpl.deleteProjSubTeamMember_aroundBody24((TaskFlowIFImpl)os[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
      return null;
   }
}
