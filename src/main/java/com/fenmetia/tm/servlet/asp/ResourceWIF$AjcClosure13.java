/*
 * Lets around advice resume an archivePersonnel call whose eight captured values, receiver through
 * join point, sit in the inherited state array in the body method's parameter order.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure13 extends AroundClosure {

   public ResourceWIF$AjcClosure13(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 3 and 4 are both User, so only their position tells them apart.
      ResourceWIF.archivePersonnel_aroundBody12((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], (User)state[3], (User)state[4], (OrganizationBase)state[5], (List)state[6], (JoinPoint)state[7]);
      return null;
   }
}
