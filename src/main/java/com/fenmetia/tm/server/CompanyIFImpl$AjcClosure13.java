/*
 * Around-advice closure that proceeds into createCompany_aroundBody12 and hands back its int
 * result as an object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Domain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure13 extends AroundClosure {

   public CompanyIFImpl$AjcClosure13(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args and the other values from state slots 1 to 3, and
      // intObject boxes the int for run's Object return type.
      return Conversions.intObject(CompanyIFImpl. createCompany_aroundBody12((CompanyIFImpl)args[0], (Domain)state[1], (LicenseKey)state[2], (JoinPoint)state[3]));
   }
}
