/*
 * Captures an archiveTimecode call so around advice can resume it; run casts the state array slots
 * and forwards them to the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure89 extends AroundClosure {
   public ResourceWIF$AjcClosure89(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slots 2 to 4 are three boxed ints of the same type, so only their order maps each to its
      // parameter.
      ResourceWIF.archiveTimecode_aroundBody88((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (JoinPoint)closureState[5]);
      return null;
   }
}
