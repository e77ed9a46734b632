/*
 * Lets around advice resume a resequenceHrbss call whose body is numbered 28; the closures for
 * bodies 32 and 42 share this exact layout.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure29 extends AroundClosure {

   public ResourceWIF$AjcClosure29(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 2 and 4 unbox to int and slot 3 to boolean.
      ResourceWIF.resequenceHrbss_aroundBody28((ResourceWIF)state[0], (ResourceIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}
