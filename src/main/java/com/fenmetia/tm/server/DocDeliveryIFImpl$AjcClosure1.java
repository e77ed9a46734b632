/*
 * Lets AspectJ around advice proceed into getDocDeliveryByDocDeliveryKey_aroundBody0 and hands
 * back whatever object that body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure1 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance is read from os[0], the run arguments, while the three int values and the
      // join point come from state slots 1 to 4.
      return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody0((DocDeliveryIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
   }

   public DocDeliveryIFImpl$AjcClosure1(Object[] os) {
      super(os);
   }
}
