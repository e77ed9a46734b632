/*
 * Replays an archivePersonnels call for around advice from eight values stored in state, receiver
 * first and join point last.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure15 extends AroundClosure {

   public ResourceWIF$AjcClosure15(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 4 and 6 are both raw List casts, so their element types are not checked here.
      ResourceWIF.archivePersonnels_aroundBody14((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], (User)state[3], (List)state[4], (OrganizationBase)state[5], (List)state[6], (JoinPoint)state[7]);
      return null;
   }
}
