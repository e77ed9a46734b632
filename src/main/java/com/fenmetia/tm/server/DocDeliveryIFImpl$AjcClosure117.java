/*
 * Lets AspectJ around advice proceed into updateReceptors_aroundBody116 with a company and a
 * DocDelivery, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure117 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // Every argument, including the instance in slot 0, is read from state, so the os array
      // handed to run is not used.
      DocDeliveryIFImpl.updateReceptors_aroundBody116((DocDeliveryIFImpl)state[0], (Company)state[1], (DocDelivery)state[2], (JoinPoint)state[3]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure117(Object[] os) {
      super(os);
   }
}
