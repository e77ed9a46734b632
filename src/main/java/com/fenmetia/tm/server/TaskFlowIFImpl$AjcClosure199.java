/*
 * An around-closure that replays a renameProcessCategory call into
 * renameProcessCategory_aroundBody198 from its state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure199 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure199(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 0 holds the instance, slots 1 to 3 the Company, int and String, and slot 4 the
      // JoinPoint; run returns null because the body returns nothing.
      TaskFlowIFImpl.renameProcessCategory_aroundBody198((TaskFlowIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
