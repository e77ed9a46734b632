/*
 * Wraps an updateTask call with two boolean flags as an AspectJ around closure, forwarding every
 * saved value to TaskIFImpl.updateTask_aroundBody70 on proceed.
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

public class TaskIFImpl$AjcClosure71 extends AroundClosure
{
  public TaskIFImpl$AjcClosure71(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target also comes from saved slot 0, and run's args are not read; slots 6 and 7 unbox to
    // booleans, slot 8 is the join point, and null is returned.
    TaskIFImpl.updateTask_aroundBody70((TaskIFImpl)savedState[0], (User)savedState[1], (Company)savedState[2], (Project)savedState[3], (TaskBase)savedState[4], (FormSetting)savedState[5], Conversions.booleanValue(savedState[6]), Conversions.booleanValue(savedState[7]), (JoinPoint)savedState[8]); return null;
  }
}
