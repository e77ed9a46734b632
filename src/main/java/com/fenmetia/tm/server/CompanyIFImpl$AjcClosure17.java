/*
 * Around-advice closure that proceeds into updateBorrowedUserAccounts_aroundBody16 using only the
 * captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure17 extends AroundClosure {

   public CompanyIFImpl$AjcClosure17(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // Slots 0 and 1 are both CompanyIFImpl references and slot 3 is unboxed to int, while run's
      // args are ignored and null is returned.
      CompanyIFImpl. updateBorrowedUserAccounts_aroundBody16((CompanyIFImpl)state[0], (CompanyIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
