/*
 * Lets AspectJ around advice proceed into updateDocDeliveryStateAndWaitUntil_aroundBody144 with
 * two ints, a user and a string, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure145 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // All arguments come from state: the instance in slot 0, two ints in slots 1 and 2, the user
      // in 3, the string in 4 and the join point in 5.
      DocDeliveryIFImpl.updateDocDeliveryStateAndWaitUntil_aroundBody144((DocDeliveryIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (User)state[3], (String)state[4], (JoinPoint)state[5]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure145(Object[] os) {
      super(os);
   }
}
