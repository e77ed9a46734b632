/*
 * Captures a moveOrganizations call so around advice can proceed with it; run unpacks the
 * inherited state array and invokes the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure7 extends AroundClosure {
   public ResourceWIF$AjcClosure7(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slot 2 is the List of items to move and slots 3 to 5 are boxed ints read by position, so
      // their order must match the capture order.
      ResourceWIF.moveOrganizations_aroundBody6((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (List)closureState[2], Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), Conversions.intValue(closureState[5]), (JoinPoint)closureState[6]);
      return null;
   }
}
