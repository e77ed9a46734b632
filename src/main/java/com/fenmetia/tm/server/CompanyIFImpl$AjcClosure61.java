/*
 * Around-advice closure that proceeds into updateMarsRemainingDaysSetting_aroundBody60 and always
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure61 extends AroundClosure {

   public CompanyIFImpl$AjcClosure61(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // All values come from state, with slots 2 and 3 each unboxed to int in that order, so run's
      // args go unused.
      CompanyIFImpl. updateMarsRemainingDaysSetting_aroundBody60((CompanyIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
