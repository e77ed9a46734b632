/*
 * An AspectJ around closure that creates task email notification triggers for a company key and
 * template key from a list of rule infos.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure105 extends AroundClosure {
   public ProjTemplateIFImpl$AjcClosure105(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The target is taken from the array passed to run, while state[0] is not read.
      ProjTemplateIFImpl impl = (ProjTemplateIFImpl)args[0];
      int companyKey = Conversions.intValue(this.state[1]);
      int templateKey = Conversions.intValue(this.state[2]);
      List ruleInfos = (List)this.state[3];
      ProjTemplateIFImpl.createTaskEmailNotificationTriggers_aroundBody104(impl, companyKey, templateKey, ruleInfos, (JoinPoint)this.state[4]);
      // The delegated method is void, so run always returns null.
      return null;
   }
}
