/*
 * Around-advice closure that proceeds into updateBottomClaim_aroundBody32 and always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure33 extends AroundClosure {

   public CompanyIFImpl$AjcClosure33(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // All five values, the receiver included, come from state slots 0 to 5 minus one, that is
      // slots 0 to 4, so run's args go unused.
      CompanyIFImpl. updateBottomClaim_aroundBody32((CompanyIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (CtuResourceBundle)state[3], (JoinPoint)state[4]);
      return null;
   }
}
