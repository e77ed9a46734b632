/*
 * Replays an updateTaskMemo call into TaskIFImpl.updateTaskMemo_aroundBody74 as an AspectJ around
 * closure; no primitives are involved, so no Conversions are needed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure75 extends AroundClosure
{
  public TaskIFImpl$AjcClosure75(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target comes from args[0], given when proceeding, while the Company, User, TaskBase and
    // String come from saved slots 1-4.
    TaskIFImpl.updateTaskMemo_aroundBody74((TaskIFImpl)args[0], (Company)savedState[1], (User)savedState[2], (TaskBase)savedState[3], (String)savedState[4], (JoinPoint)savedState[5]); return null;
  }
}
