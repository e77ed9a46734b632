/*
 * Resumes an updatePersonnels call that takes nine stored values, the longest state array among
 * these closures except the ten-slot doAssignedWorkingHours one.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure5 extends AroundClosure {

   public ResourceWIF$AjcClosure5(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 4 and 5 are both User and slot 7 a raw List, so only position separates the two
      // users.
      ResourceWIF.updatePersonnels_aroundBody4((ResourceWIF)state[0], (ResourceIFImpl)state[1], (FormSetting)state[2], (Company)state[3], (User)state[4], (User)state[5], (OrganizationBase)state[6], (List)state[7], (JoinPoint)state[8]);
      return null;
   }
}
