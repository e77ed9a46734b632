/*
 * An around-closure that holds the arguments of one deleteProjSubTeam call; run casts each state
 * slot back to its type and calls deleteProjSubTeam_aroundBody18.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure19 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // All five values come from state, with the instance first and the JoinPoint last, so the
      // slot order must match the array the constructor received.
      TaskFlowIFImpl.deleteProjSubTeam_aroundBody18((TaskFlowIFImpl)state[0], (Company)state[1], (User)state[2], (ProjSubTeamBase)state[3], (JoinPoint)state[4]);
      return null;
   }
}
