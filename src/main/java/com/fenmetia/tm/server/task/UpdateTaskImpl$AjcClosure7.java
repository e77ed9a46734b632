/*
 * Holds the captured values for one call to updateTask_aroundBody6 so that AspectJ around advice
 * can run it later: the constructor stores a ten-slot array, and run unpacks it by position.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure7
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The receiver is read from args[0], so the caller of run chooses it; the user, company,
    // project, task and form setting come from state slots 1 to 5, and slots 6 to 8 are unboxed to
    // booleans.
    UpdateTaskImpl.updateTask_aroundBody6((UpdateTaskImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (TaskBase)state[4], (FormSetting)state[5], Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint)state[9]);
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure7(Object[] args)
  {
    super(args);
  }
}
