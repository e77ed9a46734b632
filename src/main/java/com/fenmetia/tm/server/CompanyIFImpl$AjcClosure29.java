/*
 * Around-advice closure that proceeds into updateCompanyHeader_aroundBody28 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure29 extends AroundClosure {

   public CompanyIFImpl$AjcClosure29(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // Every value, the receiver included, is read from state slots 0 to 3, so run's args go
      // unused.
      CompanyIFImpl. updateCompanyHeader_aroundBody28((CompanyIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
      return null;
   }
}
