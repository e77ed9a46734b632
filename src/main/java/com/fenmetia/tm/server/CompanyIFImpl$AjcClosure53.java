/*
 * Around-advice closure that proceeds into updateBorrowedUserAccounts_aroundBody52 and always
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure53 extends AroundClosure {

   public CompanyIFImpl$AjcClosure53(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver in slot 0, the Company in slot 1 and an int unboxed from slot 2 all come from
      // state, so run's args go unused.
      CompanyIFImpl. updateBorrowedUserAccounts_aroundBody52((CompanyIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
