/*
 * Wraps an updateTask call with two boolean flags as an AspectJ around closure, forwarding it to
 * TaskIFImpl.updateTask_aroundBody68 when the advice proceeds.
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

public class TaskIFImpl$AjcClosure69 extends AroundClosure
{
  public TaskIFImpl$AjcClosure69(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target is read from args[0], so the instance handed over when proceeding is the one
    // updated; slots 6 and 7 are unboxed to booleans, and null is returned for the void body.
    TaskIFImpl.updateTask_aroundBody68((TaskIFImpl)args[0], (User)savedState[1], (Company)savedState[2], (Project)savedState[3], (TaskBase)savedState[4], (FormSetting)savedState[5], Conversions.booleanValue(savedState[6]), Conversions.booleanValue(savedState[7]), (JoinPoint)savedState[8]); return null;
  }
}
