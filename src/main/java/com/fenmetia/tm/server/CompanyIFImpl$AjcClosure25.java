/*
 * Around-advice closure that proceeds into updateCompanyAdminData_aroundBody24 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure25 extends AroundClosure {

   public CompanyIFImpl$AjcClosure25(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver and the four other values all come from state slots 0 to 4, and the arguments
      // passed to run are ignored.
      CompanyIFImpl. updateCompanyAdminData_aroundBody24((CompanyIFImpl)state[0], (Domain)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
      return null;
   }
}
