/*
 * Holds the captured values for one call to the postProcess body of PostProcessThread so that
 * AspectJ around advice can run it later.
 */
package com.fenmetia.tm.server.task;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UpdateTaskImpl$PostProcessThread$AjcClosure1
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slot 0 is the thread object, slot 1 the owning UpdateTaskImpl, slot 2 the arguments and slot
    // 3 the join point.
    UpdateTaskImpl.PostProcessThread.postProcess_aroundBody0((UpdateTaskImpl.PostProcessThread)state[0], (UpdateTaskImpl)state[1], (UpdateTaskImpl.PostProcessArguments)state[2], (JoinPoint)state[3]);
    return null;
  }
  
  public UpdateTaskImpl$PostProcessThread$AjcClosure1(Object[] args)
  {
    super(args);
  }
}
