/*
 * Wraps a call to updateTimeSheetAuditStatus_aroundBody64 for around advice: the constructor keeps
 * the captured values, and run casts each slot of the state array and invokes that static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure65 extends AroundClosure {
   public ResourceWIF$AjcClosure65(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The two ints in slots 3 and 4 are unboxed with Conversions.intValue, which turns a null
      // slot into 0; run always returns null.
      ResourceWIF.updateTimeSheetAuditStatus_aroundBody64((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (TimeSheetAudit)closureState[2], Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (String)closureState[5], (JoinPoint)closureState[6]);
      return null;
   }
}
