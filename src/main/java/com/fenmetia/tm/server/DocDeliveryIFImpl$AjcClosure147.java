/*
 * Lets AspectJ around advice proceed into getDocDeliveryByDocDeliveryKey_aroundBody146 and returns
 * the body's result object unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure147 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // Slots 0 and 1 are both cast to DocDeliveryIFImpl and passed first, then two unboxed ints
      // and the join point, the same layout as closure 113.
      return DocDeliveryIFImpl.getDocDeliveryByDocDeliveryKey_aroundBody146((DocDeliveryIFImpl)state[0], (DocDeliveryIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
   }

   public DocDeliveryIFImpl$AjcClosure147(Object[] os) {
      super(os);
   }
}
