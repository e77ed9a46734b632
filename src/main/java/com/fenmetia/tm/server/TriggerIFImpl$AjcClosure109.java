package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets around advice resume createWsTrigger_aroundBody108, with the target taken from args[0] so
 * proceed can supply it, and the Company, ProjectPath, FormSetting and join point taken from state
 * slots 1 to 4.
 */
public class TriggerIFImpl$AjcClosure109 extends AroundClosure {
 public TriggerIFImpl$AjcClosure109(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // State slot 0 is never read, and run always returns null.
  TriggerIFImpl.createWsTrigger_aroundBody108((TriggerIFImpl)args[0], (Company)state[1], (ProjectPath)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
  return  null;
 }
}
