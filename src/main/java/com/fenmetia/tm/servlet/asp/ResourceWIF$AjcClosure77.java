/*
 * Captures a releaseResourceUsagesByResKeys call for around advice; run unpacks the state array
 * and invokes the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure77 extends AroundClosure {
   public ResourceWIF$AjcClosure77(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The List in slot 4 is passed as the same object that was captured, since a cast does not
      // copy it.
      ResourceWIF.releaseResourceUsagesByResKeys_aroundBody76((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (Company)closureState[2], Conversions.intValue(closureState[3]), (List)closureState[4], (JoinPoint)closureState[5]);
      return null;
   }
}
