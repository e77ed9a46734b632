/*
 * Holds the captured values for one call to generateTaskOwnerChangeLog_aroundBody44 so that
 * AspectJ around advice can run it later: the constructor stores the array, and run unpacks it.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$AjcClosure45
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The receiver is read from args[0], the array handed to run, so the caller of run chooses it;
    // slots 1 to 6 still come from the captured state.
    UpdateTaskImpl.generateTaskOwnerChangeLog_aroundBody44((UpdateTaskImpl)args[0], (Company)state[1], (TaskBase)state[2], (CtuResourceBundle)state[3], (StringBuilder)state[4], (User)state[5], (JoinPoint)state[6]);
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure45(Object[] args)
  {
    super(args);
  }
}
