/*
 * Around-advice closure that proceeds into createSimplifiedProjectDefaultProcess_aroundBody0 with
 * the values held in its state array, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure1 extends AroundClosure {

   public CompanyIFImpl$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's own args, so proceed can supply it, while state slot 1 is
      // unboxed to int.
      CompanyIFImpl. createSimplifiedProjectDefaultProcess_aroundBody0((CompanyIFImpl)args[0], Conversions.intValue(state[1]), (CtuResourceBundle)state[2], (JoinPoint)state[3]);
      return null;
   }
}
