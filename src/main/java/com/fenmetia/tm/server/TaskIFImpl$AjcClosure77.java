/*
 * Replays an updateTaskMemo call into TaskIFImpl.updateTaskMemo_aroundBody76 as an AspectJ around
 * closure, using only the array captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure77 extends AroundClosure
{
  public TaskIFImpl$AjcClosure77(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Company precedes User here, the reverse of the updateTask closures, so the constructor array
    // must follow this order.
    TaskIFImpl.updateTaskMemo_aroundBody76((TaskIFImpl)savedState[0], (Company)savedState[1], (User)savedState[2], (TaskBase)savedState[3], (String)savedState[4], (JoinPoint)savedState[5]); return null;
  }
}
