/*
 * Captures an archiveOrganizations call, with its ResourceWIF receiver, ResourceIFImpl, list,
 * company and join point, so around advice can carry it out later by calling run.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure11 extends AroundClosure {

   public ResourceWIF$AjcClosure11(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      ResourceWIF.archiveOrganizations_aroundBody10((ResourceWIF)state[0], (ResourceIFImpl)state[1], (List)state[2], (Company)state[3], (JoinPoint)state[4]);
      // Null stands for the void result.
      return null;
   }
}
