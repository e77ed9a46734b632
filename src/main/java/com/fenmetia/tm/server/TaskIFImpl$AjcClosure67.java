/*
 * Carries an updateTask call with an UpdateTaskImpl argument as an AspectJ around closure and
 * replays its eleven saved values into TaskIFImpl.updateTask_aroundBody66 on proceed.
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

public class TaskIFImpl$AjcClosure67 extends AroundClosure
{
  public TaskIFImpl$AjcClosure67(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Casts follow the constructor array's layout: 0 TaskIFImpl, 1 UpdateTaskImpl, 2-6 User,
    // Company, Project, TaskBase and FormSetting, 7-9 boxed booleans, 10 the join point; a
    // reordered array would fail these casts.
    TaskIFImpl.updateTask_aroundBody66((TaskIFImpl)savedState[0], (UpdateTaskImpl)savedState[1], (User)savedState[2], (Company)savedState[3], (Project)savedState[4], (TaskBase)savedState[5], (FormSetting)savedState[6], Conversions.booleanValue(savedState[7]), Conversions.booleanValue(savedState[8]), Conversions.booleanValue(savedState[9]), (JoinPoint)savedState[10]); return null;
  }
}
