/*
 * An AspectJ around closure that the TransRetryAspect advice receives from the transaction
 * callback; running it performs the public-report clone call with the values the callback stored.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$1$AjcClosure1 extends AroundClosure {
   public ProjTemplateIFImpl$1$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // State slots are read back in the order the callback packs them: callback, target service,
      // company, project, boxed template key, join point; changing one side alone breaks the
      // casts.
      ProjTemplateIFImpl$1 callback = (ProjTemplateIFImpl$1)this.state[0];
      ProjTemplateIFImpl impl = (ProjTemplateIFImpl)this.state[1];
      Company company = (Company)this.state[2];
      Project project = (Project)this.state[3];
      // Conversions.intValue unboxes the Integer stored for the template key.
      int templateKey = Conversions.intValue(this.state[4]);
      // The delegated method is void, so run always returns null.
      ProjTemplateIFImpl$1.clonePublicReportsToTemplate_aroundBody0(callback, impl, company, project, templateKey, (JoinPoint)this.state[5]);
      return null;
   }
}
