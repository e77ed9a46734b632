/*
 * Around-advice closure that proceeds into setUploadedAdminPic_aroundBody34 and always returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure35 extends AroundClosure {

   public CompanyIFImpl$AjcClosure35(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args, and state slots 1 to 5 supply the Company, the File,
      // two Strings and the join point, in call order.
      CompanyIFImpl. setUploadedAdminPic_aroundBody34((CompanyIFImpl)args[0], (Company)state[1], (File)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
      return null;
   }
}
