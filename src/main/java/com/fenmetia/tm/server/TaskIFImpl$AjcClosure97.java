/*
 * Defers a getTaskBase call as an AspectJ around closure so that proceeding runs
 * TaskIFImpl.getTaskBase_aroundBody96 and yields its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure97 extends AroundClosure
{
  public TaskIFImpl$AjcClosure97(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Both TaskIFImpl values and the two ints come from saved state; the body's Object result is
    // returned unchanged.
    return TaskIFImpl.getTaskBase_aroundBody96((TaskIFImpl)savedState[0], (TaskIFImpl)savedState[1], Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), (JoinPoint)savedState[4]);
  }
}
