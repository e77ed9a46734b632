/*
 * Lets AspectJ around advice proceed into updateDocDeliveryProjObjKey_aroundBody100; the body
 * returns nothing, so run always yields null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure101 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance comes from os[0], the run arguments, and the three int values plus the join
      // point are unboxed from state slots 1 to 4.
      DocDeliveryIFImpl.updateDocDeliveryProjObjKey_aroundBody100((DocDeliveryIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure101(Object[] os) {
      super(os);
   }
}
