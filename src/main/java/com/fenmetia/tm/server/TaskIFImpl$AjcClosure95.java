/*
 * Defers a getTaskBase call as an AspectJ around closure and returns the result of
 * TaskIFImpl.getTaskBase_aroundBody94 to the proceeding advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure95 extends AroundClosure
{
  public TaskIFImpl$AjcClosure95(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Saved slots 0-1 are cast to TaskIFImpl, 2-3 are unboxed to int, and 4 is the join point.
    return TaskIFImpl.getTaskBase_aroundBody94((TaskIFImpl)savedState[0], (TaskIFImpl)savedState[1], Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), (JoinPoint)savedState[4]);
  }
}
