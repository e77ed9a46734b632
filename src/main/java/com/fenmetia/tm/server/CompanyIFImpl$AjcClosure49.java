/*
 * Around-advice closure that proceeds into setWorkHoursPerDay_aroundBody48 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure49 extends AroundClosure {

   public CompanyIFImpl$AjcClosure49(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // All five values, the receiver included, come from state slots 0 to 4, so the arguments
      // passed to run go unused.
      CompanyIFImpl. setWorkHoursPerDay_aroundBody48((CompanyIFImpl)state[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
      return null;
   }
}
