/*
 * An AspectJ around closure that the TransRetryAspect advice receives from the transaction
 * callback; running it creates the task email notification triggers for the template key.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$1$AjcClosure5 extends AroundClosure {
   public ProjTemplateIFImpl$1$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // Slots follow the callback's packing order: callback, target service, company key, template
      // key, rule infos, join point.
      ProjTemplateIFImpl$1 callback = (ProjTemplateIFImpl$1)this.state[0];
      ProjTemplateIFImpl impl = (ProjTemplateIFImpl)this.state[1];
      int companyKey = Conversions.intValue(this.state[2]);
      int templateKey = Conversions.intValue(this.state[3]);
      List ruleInfos = (List)this.state[4];
      ProjTemplateIFImpl$1.createTaskEmailNotificationTriggers_aroundBody4(callback, impl, companyKey, templateKey, ruleInfos, (JoinPoint)this.state[5]);
      // The delegated method is void, so run always returns null.
      return null;
   }
}
