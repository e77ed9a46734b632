/*
 * Around-advice closure that proceeds into createCompany_aroundBody14 and returns its int result
 * boxed as an object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Domain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure15 extends AroundClosure {

   public CompanyIFImpl$AjcClosure15(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // Every value, the receiver included, is read from state slots 0 to 3, and the arguments
      // passed to run are not used.
      return Conversions.intObject(CompanyIFImpl. createCompany_aroundBody14((CompanyIFImpl)state[0], (Domain)state[1], (LicenseKey)state[2], (JoinPoint)state[3]));
   }
}
