/*
 * Captures the arguments of a createEstimateResourceUsages call so around advice can resume it:
 * the constructor keeps them in the inherited state array, and run later unpacks that array and
 * calls the static body with them.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure57 extends AroundClosure {
   public ResourceWIF$AjcClosure57(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slots are read by position, with the JoinPoint last in slot 6; the boxed int in slot 3 is
      // unwrapped by Conversions.intValue, and the null returned below is what proceed hands back
      // to the advice.
      ResourceWIF.createEstimateResourceUsages_aroundBody56((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (Company)closureState[2], Conversions.intValue(closureState[3]), (FormSetting)closureState[4], (ProjectBase)closureState[5], (JoinPoint)closureState[6]);
      return null;
   }
}
