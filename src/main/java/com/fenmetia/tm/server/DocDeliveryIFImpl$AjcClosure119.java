/*
 * Lets AspectJ around advice proceed into
 * updateDocDeliveryPremissionReadonlyListByCompany_aroundBody118 and returns null since the body
 * yields nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure119 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance is taken from os[0], slot 1 is unboxed to int, and slots 2 and 3 are cast to
      // String ahead of the join point in slot 4.
      DocDeliveryIFImpl.updateDocDeliveryPremissionReadonlyListByCompany_aroundBody118((DocDeliveryIFImpl)os[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure119(Object[] os) {
      super(os);
   }
}
