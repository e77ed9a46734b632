/*
 * Lets AspectJ around advice proceed into updateDocDeliveryProjObjKey_aroundBody102 and returns
 * null because the body yields no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure103 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // Unlike closure 101, every argument, including the instance in slot 0, is read from the
      // stored state, so the os array passed to run is not used.
      DocDeliveryIFImpl.updateDocDeliveryProjObjKey_aroundBody102((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure103(Object[] os) {
      super(os);
   }
}
