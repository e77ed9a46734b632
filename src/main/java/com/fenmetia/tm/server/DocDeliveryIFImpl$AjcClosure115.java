/*
 * Lets AspectJ around advice proceed into updateReceptors_aroundBody114 for a company and a
 * DocDelivery, and returns null because the body produces no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure115 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance comes from os[0], while the company, delivery and join point are plain casts
      // from state slots 1 to 3 with no unboxing.
      DocDeliveryIFImpl.updateReceptors_aroundBody114((DocDeliveryIFImpl)os[0], (Company)state[1], (DocDelivery)state[2], (JoinPoint)state[3]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure115(Object[] os) {
      super(os);
   }
}
