/*
 * An around-closure that replays a deleteProcessCategory call into
 * deleteProcessCategory_aroundBody202 using only its state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure203 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure203(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Four state slots feed the call: the instance, the Company, the int unboxed by
      // Conversions.intValue, and the JoinPoint.
      TaskFlowIFImpl.deleteProcessCategory_aroundBody202((TaskFlowIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}
