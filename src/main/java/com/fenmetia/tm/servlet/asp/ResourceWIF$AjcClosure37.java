/*
 * Resumes a createSkillLevel call from six stored values, the form setting, company and user
 * sitting between the service and the join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure37 extends AroundClosure {

   public ResourceWIF$AjcClosure37(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The casts follow the body's parameter order; a misplaced slot fails with
      // ClassCastException.
      ResourceWIF.createSkillLevel_aroundBody36((ResourceWIF)state[0], (ResourceIFImpl)state[1], (FormSetting)state[2], (Company)state[3], (User)state[4], (JoinPoint)state[5]);
      return null;
   }
}
