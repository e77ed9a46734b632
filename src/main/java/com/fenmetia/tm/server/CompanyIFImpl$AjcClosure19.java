/*
 * Around-advice closure that proceeds into updateCompany_aroundBody18 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure19 extends AroundClosure {

   public CompanyIFImpl$AjcClosure19(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, so proceed can supply it, and the Company, LicenseKey
      // and join point come from state slots 1 to 3.
      CompanyIFImpl. updateCompany_aroundBody18((CompanyIFImpl)args[0], (Company)state[1], (LicenseKey)state[2], (JoinPoint)state[3]);
      return null;
   }
}
