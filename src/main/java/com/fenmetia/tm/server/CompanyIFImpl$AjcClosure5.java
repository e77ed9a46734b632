/*
 * Around-advice closure that proceeds into createSimplifiedProjectDefaultProcess_aroundBody4 and
 * always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure5 extends AroundClosure {

   public CompanyIFImpl$AjcClosure5(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // Slots 0 and 1 are both CompanyIFImpl references and slot 2 is unboxed to int, while the
      // arguments passed to run are ignored.
      CompanyIFImpl. createSimplifiedProjectDefaultProcess_aroundBody4((CompanyIFImpl)state[0], (CompanyIFImpl)state[1], Conversions.intValue(state[2]), (CtuResourceBundle)state[3], (JoinPoint)state[4]);
      return null;
   }
}
