/*
 * Around-advice closure that proceeds into setCompanyLogo_aroundBody38 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure39 extends AroundClosure {

   public CompanyIFImpl$AjcClosure39(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and the Company, File, String and join point are read
      // from state slots 1 to 4.
      CompanyIFImpl. setCompanyLogo_aroundBody38((CompanyIFImpl)args[0], (Company)state[1], (File)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
