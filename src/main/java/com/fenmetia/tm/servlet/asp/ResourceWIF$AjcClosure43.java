/*
 * Third closure with the resequenceHrbss layout, this one bound to body 42, so advice using it
 * resumes that body only.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure43 extends AroundClosure {

   public ResourceWIF$AjcClosure43(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 3 must hold a boxed boolean; slots 2 and 4 boxed ints.
      ResourceWIF.resequenceHrbss_aroundBody42((ResourceWIF)state[0], (ResourceIFImpl)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}
