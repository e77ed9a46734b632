/*
 * Lets AspectJ around advice proceed into createDocDeliveryModLog_aroundBody122 for a delivery, a
 * user and a string, and returns null because the body gives no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure123 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance is read from os[0], and the delivery, user, string and join point follow in
      // state slots 1 to 4 as plain casts.
      DocDeliveryIFImpl.createDocDeliveryModLog_aroundBody122((DocDeliveryIFImpl)os[0], (DocDelivery)state[1], (User)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure123(Object[] os) {
      super(os);
   }
}
