/*
 * An AspectJ around closure that performs the sub-team creation call, returning its Map to
 * whichever advice runs it.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure103 extends AroundClosure {
   public ProjTemplateIFImpl$AjcClosure103(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // Here the target comes from stored state slot 0, and the array passed to run is ignored.
      ProjTemplateIFImpl impl = (ProjTemplateIFImpl)this.state[0];
      int companyKey = Conversions.intValue(this.state[1]);
      int templateKey = Conversions.intValue(this.state[2]);
      List subTeamKeys = (List)this.state[3];
      List subTeams = (List)this.state[4];
      // Keys and lists come from slots 1 to 4 and the join point from slot 5.
      return ProjTemplateIFImpl.createSubTeam_aroundBody102(impl, companyKey, templateKey, subTeamKeys, subTeams, (JoinPoint)this.state[5]);
   }
}
