/*
 * An around-closure for renameProcessCategory that forwards its stored Company, int and String to
 * renameProcessCategory_aroundBody196.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure197 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure197(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance is read from run's args[0]; the body returns nothing, so run returns null.
      TaskFlowIFImpl.renameProcessCategory_aroundBody196((TaskFlowIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
