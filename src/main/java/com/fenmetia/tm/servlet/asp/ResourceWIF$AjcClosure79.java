/*
 * Holds the single int argument of a createOBSAllFromLdap call, plus its target and JoinPoint, so
 * around advice can proceed with it.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure79 extends AroundClosure {
   public ResourceWIF$AjcClosure79(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slot 2 is unboxed by Conversions.intValue.
      ResourceWIF.createOBSAllFromLdap_aroundBody78((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], Conversions.intValue(closureState[2]), (JoinPoint)closureState[3]);
      return null;
   }
}
