/*
 * Around-advice closure that proceeds into updateCompanyHeader_aroundBody26 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure27 extends AroundClosure {

   public CompanyIFImpl$AjcClosure27(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and the Company, FormSetting and join point are read
      // from state slots 1 to 3.
      CompanyIFImpl. updateCompanyHeader_aroundBody26((CompanyIFImpl)args[0], (Company)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
      return null;
   }
}
