/*
 * Around-advice closure that proceeds into setWorkHoursPerDay_aroundBody46 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure47 extends AroundClosure {

   public CompanyIFImpl$AjcClosure47(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and the Company, User, FormSetting and join point are
      // read from state slots 1 to 4.
      CompanyIFImpl. setWorkHoursPerDay_aroundBody46((CompanyIFImpl)args[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
      return null;
   }
}
