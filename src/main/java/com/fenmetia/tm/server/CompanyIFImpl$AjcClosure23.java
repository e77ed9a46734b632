/*
 * Around-advice closure that proceeds into updateCompanyAdminData_aroundBody22 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure23 extends AroundClosure {

   public CompanyIFImpl$AjcClosure23(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver is taken from run's args, while the Domain, Company, FormSetting and join
      // point are read from state slots 1 to 4 in that order.
      CompanyIFImpl. updateCompanyAdminData_aroundBody22((CompanyIFImpl)args[0], (Domain)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
      return null;
   }
}
