package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets around advice resume deleteRule_aroundBody28, reading the target from state slot 0 and the
 * remaining arguments from slots 1 to 5, so any args passed to run are ignored.
 */
public class TriggerIFImpl$AjcClosure29 extends AroundClosure {
 public TriggerIFImpl$AjcClosure29(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // Slot 2 is cast to Integer rather than unboxed, so it stays an object; run always returns null.
  TriggerIFImpl.deleteRule_aroundBody28((TriggerIFImpl)state[0], (ProjectBase)state[1], (Integer)state[2], (Company)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
  return  null;
 }
}
