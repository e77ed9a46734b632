/*
 * An around-closure that passes a stored enableProcess call to enableProcess_aroundBody204 when
 * run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure205 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure205(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from run's args[0]; Process is written with its full package name
      // because an unqualified Process would resolve to java.lang.Process.
      TaskFlowIFImpl.enableProcess_aroundBody204((TaskFlowIFImpl)args[0], (Company)state[1], (com.fenmetia.tm.data.Process)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
      return null;
   }
}
