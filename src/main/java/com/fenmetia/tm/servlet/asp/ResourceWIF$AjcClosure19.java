/*
 * Defers an updatePersonnels call taking only a list, with the same four-slot layout as the
 * sortOrganizations closure: receiver, service, list, join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure19 extends AroundClosure {

   public ResourceWIF$AjcClosure19(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      ResourceWIF.updatePersonnels_aroundBody18((ResourceWIF)state[0], (ResourceIFImpl)state[1], (List)state[2], (JoinPoint)state[3]);
      // Returns null for the void body.
      return null;
   }
}
