/*
 * Lets AspectJ around advice proceed into create_aroundBody110 with a DocOutBatchCreate, two ints,
 * a user and another int, and returns null since the body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.batchprocess.DocOutBatchCreate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocDeliveryIFImpl$AjcClosure111 extends AroundClosure {
   @Override
   public Object run(Object[] os) {
      Object[] state = super.state;
      // The slot layout differs from closure 109: here slots 2 and 3 are both ints, the user sits
      // in slot 4, and the last int is in slot 5.
      DocDeliveryIFImpl.create_aroundBody110((DocDeliveryIFImpl)state[0], (DocOutBatchCreate)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (User)state[4], Conversions.intValue(state[5]), (JoinPoint)state[6]);
      return null;
   }

   public DocDeliveryIFImpl$AjcClosure111(Object[] os) {
      super(os);
   }
}
