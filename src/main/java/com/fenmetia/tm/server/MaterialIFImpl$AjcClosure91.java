/*
 * Lets around advice proceed into createLog with two MaterialIFImpl references, two ints, a String
 * and the join point, all read from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure91 extends AroundClosure {
   public MaterialIFImpl$AjcClosure91(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // Both int arguments are unboxed with Conversions.intValue before the call; nothing is
      // returned.
      MaterialIFImpl.createLog_aroundBody90((MaterialIFImpl)captured[0], (MaterialIFImpl)captured[1], Conversions.intValue(captured[2]), Conversions.intValue(captured[3]), (String)captured[4], (JoinPoint)captured[5]);
      return null;
   }
}
