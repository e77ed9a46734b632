/*
 * Lets AspectJ around advice proceed into getDocDeliveryByDocDeliveryKey_aroundBody112 and returns
 * the body's result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure113 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // Slots 0 and 1 are both cast to DocDeliveryIFImpl and passed as the first two arguments,
      // followed by two unboxed ints and the join point.
      return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody112((DocDeliveryIFImpl)state[0], (DocDeliveryIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
   }

   public DocDeliveryIFImpl$AjcClosure113(Object[] os) {
      super(os);
   }
}
