/*
 * Carries an updateTask call that also takes an UpdateTaskImpl as an AspectJ around closure, and
 * replays its eleven saved values into TaskIFImpl.updateTask_aroundBody60 when the advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.task.UpdateTaskImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure61 extends AroundClosure
{
  public TaskIFImpl$AjcClosure61(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Every value comes from saved state and none from run's own args; slots 7-9 are boxed
    // booleans unboxed through Conversions, slot 10 is the join point, and null is returned for
    // the void body.
    TaskIFImpl.updateTask_aroundBody60((TaskIFImpl)savedState[0], (UpdateTaskImpl)savedState[1], (User)savedState[2], (Company)savedState[3], (Project)savedState[4], (TaskBase)savedState[5], (FormSetting)savedState[6], Conversions.booleanValue(savedState[7]), Conversions.booleanValue(savedState[8]), Conversions.booleanValue(savedState[9]), (JoinPoint)savedState[10]); return null;
  }
}
