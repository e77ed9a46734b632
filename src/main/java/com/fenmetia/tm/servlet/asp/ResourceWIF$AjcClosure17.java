/*
 * Defers a sortOrganizations call until around advice proceeds; state holds the receiver,
 * ResourceIFImpl, the list and the join point, in that order.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure17 extends AroundClosure {

   public ResourceWIF$AjcClosure17(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      ResourceWIF.sortOrganizations_aroundBody16((ResourceWIF)state[0], (ResourceIFImpl)state[1], (List)state[2], (JoinPoint)state[3]);
      // Void body, so null is returned.
      return null;
   }
}
