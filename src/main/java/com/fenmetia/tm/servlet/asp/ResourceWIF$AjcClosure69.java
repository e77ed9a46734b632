/*
 * Wraps a call to updateTimeSheetAuditStatus_aroundBody68 for around advice; the constructor
 * stores the captured values and run replays them, in slot order, into that static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.TimeSheetAudit;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure69 extends AroundClosure {
   public ResourceWIF$AjcClosure69(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Calling a different numbered body here would compile, since the signatures match, but
      // would run the wrong intercepted call site.
      ResourceWIF.updateTimeSheetAuditStatus_aroundBody68((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (TimeSheetAudit)closureState[2], Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), (String)closureState[5], (JoinPoint)closureState[6]);
      return null;
   }
}
