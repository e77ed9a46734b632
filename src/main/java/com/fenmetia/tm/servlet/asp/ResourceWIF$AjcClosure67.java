/*
 * Wraps a call to updateTimeSheetAuditStatus_aroundBody66, one of three separately numbered bodies
 * with the same parameter list, so each closure class is bound to exactly one of them.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure67 extends AroundClosure {
   public ResourceWIF$AjcClosure67(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slot layout matches the other status closures: audit in slot 2, two boxed ints in 3 and 4,
      // a String in 5 and the JoinPoint last.
      ResourceWIF.updateTimeSheetAuditStatus_aroundBody66((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (TimeSheetAudit)closureState[2], Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (String)closureState[5], (JoinPoint)closureState[6]);
      return null;
   }
}
