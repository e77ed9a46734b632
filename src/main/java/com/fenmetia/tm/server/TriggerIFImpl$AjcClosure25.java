package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume enableRule_aroundBody24, reading every argument, the target in slot 0
 * included, from the captured state, so any args passed to run are ignored.
 */
public class TriggerIFImpl$AjcClosure25 extends AroundClosure {
 public TriggerIFImpl$AjcClosure25(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // Slots 5 and 6 hold boxed booleans, which Conversions.booleanValue unboxes; run always returns
  // null.
  TriggerIFImpl.enableRule_aroundBody24((TriggerIFImpl)state[0], (Project)state[1], (Company)state[2], (User)state[3], (String)state[4], Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
  return  null;
 }
}
