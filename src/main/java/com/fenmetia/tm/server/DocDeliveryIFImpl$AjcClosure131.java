/*
 * Lets AspectJ around advice proceed into resetProcessAndUpdateState_aroundBody130 for a delivery
 * and a user, and returns null as the body produces no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure131 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance is read from os[0], and the delivery, user and join point are cast from state
      // slots 1 to 3.
      DocDeliveryIFImpl.resetProcessAndUpdateState_aroundBody130((DocDeliveryIFImpl)os[0], (DocDelivery)state[1], (User)state[2], (JoinPoint)state[3]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure131(Object[] os) {
      super(os);
   }
}
