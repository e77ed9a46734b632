/*
 * Holds an updateSkillLevel call for around advice, with the same six-slot layout as the
 * createSkillLevel and deleteSkillLevel closures.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure39 extends AroundClosure {

   public ResourceWIF$AjcClosure39(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Null is returned because the body is void and the advice expects an Object.
      ResourceWIF.updateSkillLevel_aroundBody38((ResourceWIF)state[0], (ResourceIFImpl)state[1], (FormSetting)state[2], (Company)state[3], (User)state[4], (JoinPoint)state[5]);
      return null;
   }
}
