/*
 * Around-advice closure that proceeds into updateMarsRemainingDaysEnabledFlag_aroundBody54 and
 * always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure55 extends AroundClosure {

   public CompanyIFImpl$AjcClosure55(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and the Company, FormSetting and join point are read
      // from state slots 1 to 3.
      CompanyIFImpl. updateMarsRemainingDaysEnabledFlag_aroundBody54((CompanyIFImpl)args[0], (Company)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
      return null;
   }
}
