/*
 * Around-advice closure that proceeds into updateBottomClaim_aroundBody30 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure31 extends AroundClosure {

   public CompanyIFImpl$AjcClosure31(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and the Company, FormSetting, resource bundle and join
      // point are read from state slots 1 to 4.
      CompanyIFImpl. updateBottomClaim_aroundBody30((CompanyIFImpl)args[0], (Company)state[1], (FormSetting)state[2], (CtuResourceBundle)state[3], (JoinPoint)state[4]);
      return null;
   }
}
