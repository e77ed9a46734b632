/*
 * Holds the captured values for one call to refreshPercentCompletionInPeriod_aroundBody54 so that
 * AspectJ around advice can run it later. The constructor keeps a 13-slot array, and run casts or
 * unboxes each slot by position.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure55
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The receiver is read from args[0]; from state, slot 7 passes a ValidationException object
    // through unchanged, slots 6 and 8 are unboxed to ints, and slots 9 to 11 to booleans.
    UpdateTaskImpl.refreshPercentCompletionInPeriod_aroundBody54((UpdateTaskImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (TaskBase)state[4], (FormSetting)state[5], Conversions.intValue(state[6]), (ValidationException)state[7], Conversions.intValue(state[8]), Conversions.booleanValue(state[9]), Conversions.booleanValue(state[10]), Conversions.booleanValue(state[11]), (JoinPoint)state[12]);
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure55(Object[] args)
  {
    super(args);
  }
}
