/*
 * Wraps one updateTask call as an AspectJ around closure: the argument array stored at
 * construction is replayed into TaskIFImpl.updateTask_aroundBody58 when the advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure59 extends AroundClosure
{
  public TaskIFImpl$AjcClosure59(Object[] args)
  {
    // The array becomes the inherited state field, and its slot order must match the casts in run.
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Slot 0 is the target, 1-5 the entities and form setting, 6 a boxed boolean and 7 the join
    // point; null is returned because the body is void.
    TaskIFImpl.updateTask_aroundBody58((TaskIFImpl)savedState[0], (User)savedState[1], (Company)savedState[2], (Project)savedState[3], (TaskBase)savedState[4], (FormSetting)savedState[5], Conversions.booleanValue(savedState[6]), (JoinPoint)savedState[7]); return null;
  }
}
