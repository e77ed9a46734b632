/*
 * Around-advice closure that proceeds into setUploadedAdminPic_aroundBody36 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure37 extends AroundClosure {

   public CompanyIFImpl$AjcClosure37(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // All six values, the receiver included, come from state slots 0 to 5, and the arguments
      // passed to run are not read.
      CompanyIFImpl. setUploadedAdminPic_aroundBody36((CompanyIFImpl)state[0], (Company)state[1], (File)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
      return null;
   }
}
