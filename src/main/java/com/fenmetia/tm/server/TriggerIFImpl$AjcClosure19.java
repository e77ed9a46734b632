package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Lets around advice resume createDueDateTrigger_aroundBody18 and hand back its int result. The
 * target comes from args[0], so proceed can supply it, while the fifteen remaining arguments come
 * from state slots 1 to 15 and the join point from slot 16.
 */
public class TriggerIFImpl$AjcClosure19 extends AroundClosure {
 public TriggerIFImpl$AjcClosure19(Object[] state) {
  super(state);
 }
 public Object run(Object[] args) {
  Object[] state = this.state;
  // run must return an Object, so the int result is boxed with Conversions.intObject, while the
  // int in slot 15 is unboxed with Conversions.intValue on the way in.
  return Conversions.intObject(TriggerIFImpl.createDueDateTrigger_aroundBody18((TriggerIFImpl)args[0], (FormSetting)state[1], (ValidationException)state[2], (Project)state[3], (Company)state[4], (User)state[5], (HashMap)state[6], (String)state[7], (String)state[8], (String)state[9], (String)state[10], (String)state[11], (String)state[12], (String)state[13], (String)state[14], Conversions.intValue(state[15]), (JoinPoint)state[16]));
 }
}
