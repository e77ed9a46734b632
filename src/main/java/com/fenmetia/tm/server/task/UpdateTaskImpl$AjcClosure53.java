/*
 * Holds the captured values for one call to generateLogMessage_aroundBody52 so that AspectJ around
 * advice can run it later. The constructor keeps an array of 21 values, and run casts or unboxes
 * each one by position.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure53
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // All 21 values, the receiver included, come from state; slot 18 is cast to Integer rather
    // than unboxed, so that argument stays boxed and may be null, while slot 17 becomes a
    // primitive int.
    UpdateTaskImpl.generateLogMessage_aroundBody52((UpdateTaskImpl)state[0], (Company)state[1], (Project)state[2], (TaskBase)state[3], (FormSetting)state[4], Conversions.booleanValue(state[5]), Conversions.intValue(state[6]), (User)state[7], (CtuResourceBundle)state[8], (String)state[9], (String[])state[10], (String[])state[11], Conversions.booleanValue(state[12]), Conversions.intValue(state[13]), (String)state[14], (String)state[15], (String)state[16], Conversions.intValue(state[17]), (Integer)state[18], (StringBuilder)state[19], (JoinPoint)state[20]);
    // The result is always null, so any advice that proceeds receives nothing back from this call.
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure53(Object[] args)
  {
    super(args);
  }
}
