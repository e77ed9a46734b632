/*
 * Lets AspectJ around advice proceed into
 * dailyCheckAndUpdateDocDeliveryAutoGenerateRule_aroundBody138 with a Calendar, and returns null.
 */
package com.fenmetia.tm.server;

import java.util.Calendar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocDeliveryIFImpl$AjcClosure139 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance comes from os[0], and the Calendar and join point are read from state slots 1
      // and 2.
      DocDeliveryIFImpl.dailyCheckAndUpdateDocDeliveryAutoGenerateRule_aroundBody138((DocDeliveryIFImpl)os[0], (Calendar)state[1], (JoinPoint)state[2]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure139(Object[] os) {
      super(os);
   }
}
