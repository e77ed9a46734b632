/*
 * Around-advice closure that proceeds into updateBorrowedUserAccounts_aroundBody50 and always
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure51 extends AroundClosure {

   public CompanyIFImpl$AjcClosure51(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, the Company is in state slot 1, and slot 2 is unboxed
      // to int before the call.
      CompanyIFImpl. updateBorrowedUserAccounts_aroundBody50((CompanyIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
