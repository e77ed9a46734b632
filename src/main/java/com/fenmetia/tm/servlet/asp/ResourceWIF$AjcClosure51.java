/*
 * Carries a deleteExpiredReservedWorkingHours call; state holds the receiver, service, company, a
 * boxed int, a list and the join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure51 extends AroundClosure {

   public ResourceWIF$AjcClosure51(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 3 is unboxed to int before the list in slot 4 is passed on.
      ResourceWIF.deleteExpiredReservedWorkingHours_aroundBody50((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
      return null;
   }
}
