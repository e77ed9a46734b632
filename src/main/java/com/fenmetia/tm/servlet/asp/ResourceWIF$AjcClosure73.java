/*
 * Stores the arguments of a createTimeCode call so around advice can resume it; run casts each
 * slot of the state array and forwards it to the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure73 extends AroundClosure {
   public ResourceWIF$AjcClosure73(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Every slot here is a reference type, so no Conversions call is needed; a wrong cast order
      // fails with ClassCastException.
      ResourceWIF.createTimeCode_aroundBody72((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (Company)closureState[2], (FormSetting)closureState[3], (User)closureState[4], (JoinPoint)closureState[5]);
      return null;
   }
}
