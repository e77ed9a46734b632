/*
 * Lets AspectJ around advice proceed into assignDocDelivery_aroundBody104 with a company, user,
 * int, set and string, and returns null since the body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure105 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The instance is taken from os[0], and the remaining arguments come from state slots 1 to
      // 6, with slot 3 unboxed to int and the Set cast without an element type.
      DocDeliveryIFImpl.assignDocDelivery_aroundBody104((DocDeliveryIFImpl)os[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), (Set)state[4], (String)state[5], (JoinPoint)state[6]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure105(Object[] os) {
      super(os);
   }
}
