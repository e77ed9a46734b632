/*
 * Lets AspectJ around advice proceed into assignDocDelivery_aroundBody106 with a company, user,
 * int, set and string, and returns null because the body produces no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure107 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // All seven arguments come from the stored state, with slot 0 holding the instance, so the
      // contents of os never reach the body.
      DocDeliveryIFImpl.assignDocDelivery_aroundBody106((DocDeliveryIFImpl)state[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), (Set)state[4], (String)state[5], (JoinPoint)state[6]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure107(Object[] os) {
      super(os);
   }
}
