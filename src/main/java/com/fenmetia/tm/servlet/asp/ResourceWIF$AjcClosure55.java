/*
 * Defers an updateEstimateResourceUsages call until around advice proceeds, keeping receiver,
 * service, company, project, a boxed int, form setting and join point in state.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure55 extends AroundClosure {

   public ResourceWIF$AjcClosure55(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The int in slot 4 sits before the form setting, so reordering the body's parameters means
      // reordering these casts too.
      ResourceWIF.updateEstimateResourceUsages_aroundBody54((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], (ProjectBase)state[3], Conversions.intValue(state[4]), (FormSetting)state[5], (JoinPoint)state[6]);
      return null;
   }
}
