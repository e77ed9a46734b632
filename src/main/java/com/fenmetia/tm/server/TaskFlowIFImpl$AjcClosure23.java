/*
 * An around-closure that replays a createSubTeamMember call into createSubTeamMember_aroundBody22
 * and returns whatever that body returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjTeam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure23 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure23(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every value comes from state: the instance, the unboxed int, the String, the ProjTeam and
      // the JoinPoint, in slots 0 to 4.
      return TaskFlowIFImpl.createSubTeamMember_aroundBody22((TaskFlowIFImpl)state[0], Conversions.intValue(state[1]), (String)state[2], (ProjTeam)state[3], (JoinPoint)state[4]);
   }
}
