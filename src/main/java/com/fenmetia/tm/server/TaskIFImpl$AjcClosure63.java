/*
 * Replays an intercepted updateTaskWithoutWebservice call into
 * TaskIFImpl.updateTaskWithoutWebservice_aroundBody62 as an AspectJ around closure.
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

public class TaskIFImpl$AjcClosure63 extends AroundClosure
{
  public TaskIFImpl$AjcClosure63(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The TaskIFImpl comes from args[0], the array passed when proceeding, so a target supplied
    // there is used; slots 1-7 still come from the state captured at construction, with slot 6
    // unboxed to boolean.
    TaskIFImpl.updateTaskWithoutWebservice_aroundBody62((TaskIFImpl)args[0], (User)savedState[1], (Company)savedState[2], (Project)savedState[3], (TaskBase)savedState[4], (FormSetting)savedState[5], Conversions.booleanValue(savedState[6]), (JoinPoint)savedState[7]); return null;
  }
}
