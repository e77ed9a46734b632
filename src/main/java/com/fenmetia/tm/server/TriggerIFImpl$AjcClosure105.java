package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets around advice resume createExternalService_aroundBody104, with the target taken from
 * args[0] and the Company, FormSetting and join point taken from state slots 1 to 3.
 */
public class TriggerIFImpl$AjcClosure105 extends AroundClosure {
 public TriggerIFImpl$AjcClosure105(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // State slot 0 is never read, and run always returns null.
  TriggerIFImpl.createExternalService_aroundBody104((TriggerIFImpl)args[0], (Company)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
  return  null;
 }
}
