/*
 * An around-closure that replays an enableProcess call into enableProcess_aroundBody206, with
 * every value drawn from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure207 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure207(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 is cast to the project's own Process type, and the full name keeps it apart from
      // java.lang.Process; run returns null.
      TaskFlowIFImpl.enableProcess_aroundBody206((TaskFlowIFImpl)state[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
      return null;
   }
}
