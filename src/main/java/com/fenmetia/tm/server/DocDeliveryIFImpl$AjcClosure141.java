/*
 * Lets AspectJ around advice proceed into
 * dailyCheckAndUpdateDocDeliveryAutoGenerateRule_aroundBody140 with a Calendar, and returns null.
 */
package com.fenmetia.tm.server;

import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure141 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance, the Calendar and the join point are all read from state slots 0 to 2, and os
      // is not consulted.
      DocDeliveryIFImpl.dailyCheckAndUpdateDocDeliveryAutoGenerateRule_aroundBody140((DocDeliveryIFImpl)state[0], (Calendar)state[1], (JoinPoint)state[2]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure141(Object[] os) {
      super(os);
   }
}
