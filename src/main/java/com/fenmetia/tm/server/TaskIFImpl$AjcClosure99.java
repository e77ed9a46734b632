/*
 * Defers a getTaskBase call as an AspectJ around closure so that proceeding runs
 * TaskIFImpl.getTaskBase_aroundBody98 and yields its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure99 extends AroundClosure
{
  public TaskIFImpl$AjcClosure99(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // run's args are not read; slots 2 and 3 unbox through Conversions.intValue, and slot 4 is the
    // join point.
    return TaskIFImpl.getTaskBase_aroundBody98((TaskIFImpl)savedState[0], (TaskIFImpl)savedState[1], Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), (JoinPoint)savedState[4]);
  }
}
