/*
 * An around-closure for createProcess that forwards its saved arguments to
 * createProcess_aroundBody208 and returns the body's int result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure209 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure209(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slots 0 and 1 are both cast to TaskFlowIFImpl; after them come the Company, an int,
      // five strings and, in slot 9, the JoinPoint.
      int result = TaskFlowIFImpl.createProcess_aroundBody208((TaskFlowIFImpl)state[0], (TaskFlowIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (String)state[7], (String)state[8], (JoinPoint)state[9]);
      // Boxing lets the int result pass through run's Object return type.
      return Conversions.intObject(result);
   }
}
