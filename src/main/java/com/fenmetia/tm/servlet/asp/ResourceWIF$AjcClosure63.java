/*
 * Carries the arguments of a createTimeSheetAudit call for around advice; run takes them from the
 * inherited state array, not from its own args parameter, and forwards them to the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure63 extends AroundClosure {
   public ResourceWIF$AjcClosure63(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The three ints in slots 2 to 4 and the two CtuDate values in slots 5 and 6 share a type,
      // so only their slot order ties each one to the right parameter.
      ResourceWIF.createTimeSheetAudit_aroundBody62((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], Conversions.intValue(closureState[2]), Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (CtuDate)closureState[5], (CtuDate)closureState[6], (String)closureState[7], (JoinPoint)closureState[8]);
      return null;
   }
}
