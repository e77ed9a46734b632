/*
 * Lets AspectJ around advice proceed into getNextFormattedSerialNumber_aroundBody10 and returns
 * its result object as is.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure11 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // Everything comes from state: the instance in slot 0, two ints in slots 1 and 2, a boolean
      // unboxed from slot 3, and the join point in slot 4.
      return DocDeliveryIFImpl.getNextFormattedSerialNumber_aroundBody10((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
   }

   public DocDeliveryIFImpl$AjcClosure11(Object[] os) {
      super(os);
   }
}
