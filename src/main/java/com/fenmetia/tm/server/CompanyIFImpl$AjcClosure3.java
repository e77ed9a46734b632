/*
 * Around-advice closure that proceeds into createSimplifiedProjectDefaultProcess_aroundBody2 and
 * always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure3 extends AroundClosure {

   public CompanyIFImpl$AjcClosure3(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver sits in state slot 0 and the int is unboxed from slot 1, while the arguments
      // passed to run are not read.
      CompanyIFImpl. createSimplifiedProjectDefaultProcess_aroundBody2((CompanyIFImpl)state[0], Conversions.intValue(state[1]), (CtuResourceBundle)state[2], (JoinPoint)state[3]);
      return null;
   }
}
