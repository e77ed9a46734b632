/*
 * Wraps one createProjProcess call so that an around advice can resume it through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure259 extends AroundClosure {
   /**
    * The array becomes the closure's state and must follow the slot order cast in run.
    */
   public TaskFlowIFImpl$AjcClosure259(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Every argument is read from the stored state, with slots 4 and 6 unboxed to int. The
      // advice receives null because the body is void.
      TaskFlowIFImpl.createProjProcess_aroundBody258((TaskFlowIFImpl)state[0], (Company)state[1], (User)state[2], (Project)state[3], Conversions.intValue(state[4]), (String)state[5], Conversions.intValue(state[6]), (List)state[7], (JoinPoint)state[8]);
      return null;
   }
}
