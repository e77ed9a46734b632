package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets around advice resume createExternalService_aroundBody106, reading the target from state
 * slot 0 and the Company, FormSetting and join point from slots 1 to 3.
 */
public class TriggerIFImpl$AjcClosure107 extends AroundClosure {
 public TriggerIFImpl$AjcClosure107(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // The args passed to run are ignored here, and run always returns null.
  TriggerIFImpl.createExternalService_aroundBody106((TriggerIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
  return  null;
 }
}
