/*
 * Around-advice closure that proceeds into createSimplifiedProjectDefaultProcess_aroundBody10
 * using only the captured state, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure11 extends AroundClosure {

   public CompanyIFImpl$AjcClosure11(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // Slots 0 and 1 both hold CompanyIFImpl references, slot 2 is unboxed to int, and the
      // arguments passed to run are never read.
      CompanyIFImpl. createSimplifiedProjectDefaultProcess_aroundBody10((CompanyIFImpl)state[0], (CompanyIFImpl)state[1], Conversions.intValue(state[2]), (CtuResourceBundle)state[3], (JoinPoint)state[4]);
      return null;
   }
}
