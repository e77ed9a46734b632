package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets around advice resume createWsTrigger_aroundBody110, reading the target from state slot 0
 * and the Company, ProjectPath, FormSetting and join point from slots 1 to 4.
 */
public class TriggerIFImpl$AjcClosure111 extends AroundClosure {
 public TriggerIFImpl$AjcClosure111(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // The args passed to run are ignored here, and run always returns null.
  TriggerIFImpl.createWsTrigger_aroundBody110((TriggerIFImpl)state[0], (Company)state[1], (ProjectPath)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
  return  null;
 }
}
