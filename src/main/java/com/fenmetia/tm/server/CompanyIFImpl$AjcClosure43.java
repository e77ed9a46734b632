/*
 * Around-advice closure that proceeds into removeLogo_aroundBody42 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure43 extends AroundClosure {

   public CompanyIFImpl$AjcClosure43(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and only the Company in slot 1 and the join point in
      // slot 2 are read from state.
      CompanyIFImpl. removeLogo_aroundBody42((CompanyIFImpl)args[0], (Company)state[1], (JoinPoint)state[2]);
      return null;
   }
}
