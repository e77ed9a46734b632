/*
 * Around-advice closure that proceeds into updateMarsRemainingDaysSetting_aroundBody58 and always
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure59 extends AroundClosure {

   public CompanyIFImpl$AjcClosure59(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and slots 2 and 3 are each unboxed to int, keeping
      // their order for the two int parameters.
      CompanyIFImpl. updateMarsRemainingDaysSetting_aroundBody58((CompanyIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
