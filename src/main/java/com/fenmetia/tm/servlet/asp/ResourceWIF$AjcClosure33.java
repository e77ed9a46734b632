/*
 * Same argument layout as the closures for bodies 28 and 42, but this one targets
 * resequenceHrbss_aroundBody32, a separate static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure33 extends AroundClosure {

   public ResourceWIF$AjcClosure33(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Two int slots frame one boolean; keep that order when changing the body signature.
      ResourceWIF.resequenceHrbss_aroundBody32((ResourceWIF)state[0], (ResourceIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}
