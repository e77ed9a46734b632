/*
 * Holds the captured values for one call to generateTaskOwnerChangeLog_aroundBody48 so that
 * AspectJ around advice can run it later: the constructor stores the array, and run unpacks it.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$AjcClosure49
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slots 0 and 1 are both cast to UpdateTaskImpl and passed in that order, which shifts the
    // company, task, bundle, builder and user to slots 2 to 6 and the join point to slot 7.
    UpdateTaskImpl.generateTaskOwnerChangeLog_aroundBody48((UpdateTaskImpl)state[0], (UpdateTaskImpl)state[1], (Company)state[2], (TaskBase)state[3], (CtuResourceBundle)state[4], (StringBuilder)state[5], (User)state[6], (JoinPoint)state[7]);
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure49(Object[] args)
  {
    super(args);
  }
}
