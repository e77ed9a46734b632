/*
 * An AspectJ around closure that the TransRetryAspect advice receives from the transaction
 * callback; running it performs the sub-team creation call with the stored keys and lists.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$1$AjcClosure3 extends AroundClosure {
   public ProjTemplateIFImpl$1$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // Slots follow the packing order in the callback: callback, target service, company key,
      // template key, sub-team keys, sub-teams, join point.
      ProjTemplateIFImpl$1 callback = (ProjTemplateIFImpl$1)this.state[0];
      ProjTemplateIFImpl impl = (ProjTemplateIFImpl)this.state[1];
      int companyKey = Conversions.intValue(this.state[2]);
      int templateKey = Conversions.intValue(this.state[3]);
      List subTeamKeys = (List)this.state[4];
      List subTeams = (List)this.state[5];
      // The Map produced by createSubTeam is handed back to the advice unchanged.
      return ProjTemplateIFImpl$1.createSubTeam_aroundBody2(callback, impl, companyKey, templateKey, subTeamKeys, subTeams, (JoinPoint)this.state[6]);
   }
}
