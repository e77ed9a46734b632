/*
 * Holds the arguments of an updateWorkMonthSettings call for around advice; run unpacks the state
 * array and invokes the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure87 extends AroundClosure {
   public ResourceWIF$AjcClosure87(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Same slot layout as the createWorkMonthSettings closure: two ints, a FormSetting, then the
      // JoinPoint.
      ResourceWIF.updateWorkMonthSettings_aroundBody86((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), (FormSetting)closureState[4], (JoinPoint)closureState[5]);
      return null;
   }
}
