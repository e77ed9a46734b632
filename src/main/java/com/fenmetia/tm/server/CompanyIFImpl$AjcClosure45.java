/*
 * Around-advice closure that proceeds into removeLogo_aroundBody44 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure45 extends AroundClosure {

   public CompanyIFImpl$AjcClosure45(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver, Company and join point all come from state slots 0 to 2, and run's args are
      // not read.
      CompanyIFImpl. removeLogo_aroundBody44((CompanyIFImpl)state[0], (Company)state[1], (JoinPoint)state[2]);
      return null;
   }
}
