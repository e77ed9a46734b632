/*
 * Lets AspectJ around advice proceed into create_aroundBody108, forwarding a DocInBatchCreate, a
 * company, two ints and a user, and returns null because the body gives back nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.batchprocess.DocInBatchCreate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure109 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The state order must match: slot 0 instance, 1 batch object, 2 company, 3 int, 4 user, 5
      // int, 6 join point; a mismatch fails the cast with ClassCastException.
      DocDeliveryIFImpl.create_aroundBody108((DocDeliveryIFImpl)state[0], (DocInBatchCreate)state[1], (Company)state[2], Conversions.intValue(state[3]), (User)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure109(Object[] os) {
      super(os);
   }
}
