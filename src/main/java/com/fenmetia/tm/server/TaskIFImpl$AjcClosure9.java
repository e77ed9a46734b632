/*
 * Defers a createTask call as an AspectJ around closure and, on proceed, runs
 * TaskIFImpl.createTask_aroundBody8 with sixteen saved values, boxing its int result so it fits
 * run's Object return type.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.sql.Connection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure9 extends AroundClosure
{
  public TaskIFImpl$AjcClosure9(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Slots 0-1 are TaskIFImpl, 2 a JDBC Connection, 3-5 User, Company and Project, 6-9 boxed
    // ints, 10 FormSetting, 11-13 boxed booleans, 14 a ValidationException and 15 the join point;
    // Conversions.intObject wraps the int result for the advice.
    return Conversions.intObject(TaskIFImpl.createTask_aroundBody8((TaskIFImpl)savedState[0], (TaskIFImpl)savedState[1], (Connection)savedState[2], (User)savedState[3], (Company)savedState[4], (Project)savedState[5], Conversions.intValue(savedState[6]), Conversions.intValue(savedState[7]), Conversions.intValue(savedState[8]), Conversions.intValue(savedState[9]), (FormSetting)savedState[10], Conversions.booleanValue(savedState[11]), Conversions.booleanValue(savedState[12]), Conversions.booleanValue(savedState[13]), (ValidationException)savedState[14], (JoinPoint)savedState[15]));
  }
}
