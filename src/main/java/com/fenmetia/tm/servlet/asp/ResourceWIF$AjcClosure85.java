/*
 * Holds the arguments of a createWorkMonthSettings call so around advice can proceed; run reads
 * them from the inherited state array and forwards them to the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure85 extends AroundClosure {
   public ResourceWIF$AjcClosure85(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Two boxed ints in slots 2 and 3 precede the FormSetting, and their order alone decides
      // which parameter each fills.
      ResourceWIF.createWorkMonthSettings_aroundBody84((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), (FormSetting)closureState[4], (JoinPoint)closureState[5]);
      return null;
   }
}
