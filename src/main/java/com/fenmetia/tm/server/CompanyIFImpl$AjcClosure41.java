/*
 * Around-advice closure that proceeds into setCompanyLogo_aroundBody40 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure41 extends AroundClosure {

   public CompanyIFImpl$AjcClosure41(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // Every value, including the receiver in slot 0, is read from state slots 0 to 4, so run's
      // args go unused.
      CompanyIFImpl. setCompanyLogo_aroundBody40((CompanyIFImpl)state[0], (Company)state[1], (File)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
