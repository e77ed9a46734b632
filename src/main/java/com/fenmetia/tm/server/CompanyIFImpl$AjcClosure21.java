/*
 * Around-advice closure that proceeds into updateCompany_aroundBody20 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure21 extends AroundClosure {

   public CompanyIFImpl$AjcClosure21(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // All four values, including the receiver in slot 0, are read from state, and run's args are
      // not used.
      CompanyIFImpl. updateCompany_aroundBody20((CompanyIFImpl)state[0], (Company)state[1], (LicenseKey)state[2], (JoinPoint)state[3]);
      return null;
   }
}
