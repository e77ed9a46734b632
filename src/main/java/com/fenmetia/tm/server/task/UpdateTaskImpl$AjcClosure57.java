/*
 * Holds the captured values for one call to refreshPercentCompletionInPeriod_aroundBody56 so that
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

public class UpdateTaskImpl$AjcClosure57
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // All values come from state, the receiver included: slot 7 passes the ValidationException
    // through as is, slots 6 and 8 become ints and slots 9 to 11 become booleans.
    UpdateTaskImpl.refreshPercentCompletionInPeriod_aroundBody56((UpdateTaskImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (TaskBase)state[4], (FormSetting)state[5], Conversions.intValue(state[6]), (ValidationException)state[7], Conversions.intValue(state[8]), Conversions.booleanValue(state[9]), Conversions.booleanValue(state[10]), Conversions.booleanValue(state[11]), (JoinPoint)state[12]);
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure57(Object[] args)
  {
    super(args);
  }
}
