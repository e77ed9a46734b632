/*
 * An around-closure that replays a createExternalProcess call into
 * createExternalProcess_aroundBody216, boxing the int it returns so run can give back an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure217 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure217(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every argument, including the instance in slot 0, is read from state, so a slot of the
      // wrong type throws ClassCastException here.
      int result = TaskFlowIFImpl.createExternalProcess_aroundBody216((TaskFlowIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (CtuResourceBundle)state[3], (JoinPoint)state[4]);
      return Conversions.intObject(result);
   }
}
