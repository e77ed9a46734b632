/*
 * Replays an intercepted updateTaskWithoutWebservice call into
 * TaskIFImpl.updateTaskWithoutWebservice_aroundBody64 as an AspectJ around closure, taking every
 * value from the array given at construction.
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

public class TaskIFImpl$AjcClosure65 extends AroundClosure
{
  public TaskIFImpl$AjcClosure65(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // run ignores its args parameter, and the target too is read from saved slot 0; slot 6 is
    // unboxed with Conversions.booleanValue, and null is returned because the body is void.
    TaskIFImpl.updateTaskWithoutWebservice_aroundBody64((TaskIFImpl)savedState[0], (User)savedState[1], (Company)savedState[2], (Project)savedState[3], (TaskBase)savedState[4], (FormSetting)savedState[5], Conversions.booleanValue(savedState[6]), (JoinPoint)savedState[7]); return null;
  }
}
