/*
 * An AspectJ around closure that unpacks its stored state and performs the project-template delete
 * call for a template key, company and form setting.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure1 extends AroundClosure {
   public ProjTemplateIFImpl$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // Slot 0 holds the calling ProjTemplateIFImpl and slot 1 the target, so both cast to the
      // same type.
      ProjTemplateIFImpl caller = (ProjTemplateIFImpl)this.state[0];
      ProjTemplateIFImpl impl = (ProjTemplateIFImpl)this.state[1];
      // Conversions.intValue unboxes the Integer stored for the template key.
      int templateKey = Conversions.intValue(this.state[2]);
      Company company = (Company)this.state[3];
      FormSetting formSetting = (FormSetting)this.state[4];
      // The delegated method is void, so run always returns null.
      ProjTemplateIFImpl.deleteProjTemplate_aroundBody0(caller, impl, templateKey, company, formSetting, (JoinPoint)this.state[5]);
      return null;
   }
}
