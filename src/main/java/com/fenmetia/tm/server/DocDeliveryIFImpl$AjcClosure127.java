/*
 * Lets AspectJ around advice proceed into adoptProcessAndUpdateState_aroundBody126 with a
 * DocDelivery, a ProcessInstance and a StateInstance, and returns null since the body has no
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.StateInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure127 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance comes from os[0], and the delivery, process instance, state instance and join
      // point are cast from state slots 1 to 4 in that order.
      DocDeliveryIFImpl.adoptProcessAndUpdateState_aroundBody126((DocDeliveryIFImpl)os[0], (DocDelivery)state[1], (ProcessInstance)state[2], (StateInstance)state[3], (JoinPoint)state[4]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure127(Object[] os) {
      super(os);
   }
}
