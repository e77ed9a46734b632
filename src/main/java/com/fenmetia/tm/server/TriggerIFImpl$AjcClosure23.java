package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume enableRule_aroundBody22, with the target taken from args[0] and the
 * Project, Company, User, String and join point taken from state slots 1 to 4 and 7.
 */
public class TriggerIFImpl$AjcClosure23 extends AroundClosure {
 public TriggerIFImpl$AjcClosure23(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // Slots 5 and 6 hold boxed booleans, which Conversions.booleanValue unboxes; run then returns
  // null.
  TriggerIFImpl.enableRule_aroundBody22((TriggerIFImpl)args[0], (Project)state[1], (Company)state[2], (User)state[3], (String)state[4], Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
  return  null;
 }
}
