/*
 * An around-closure for createSubTeamMember that forwards its stored arguments to
 * createSubTeamMember_aroundBody20 and returns that body's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjTeam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure21 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure21(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from run's args[0]; the int, String, ProjTeam and JoinPoint come from
      // state slots 1 to 4.
      return TaskFlowIFImpl.createSubTeamMember_aroundBody20((TaskFlowIFImpl)args[0], Conversions.intValue(state[1]), (String)state[2], (ProjTeam)state[3], (JoinPoint)state[4]);
   }
}
