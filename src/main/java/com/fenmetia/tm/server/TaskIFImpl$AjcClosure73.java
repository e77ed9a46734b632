/*
 * Defers a getTaskBase call as an AspectJ around closure and hands the result of
 * TaskIFImpl.getTaskBase_aroundBody72 back to the proceeding advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure73 extends AroundClosure
{
  public TaskIFImpl$AjcClosure73(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Saved slots 2 and 3 hold boxed ints; the body's return is already an Object and passes
    // through unchanged.
    return TaskIFImpl.getTaskBase_aroundBody72((TaskIFImpl)savedState[0], (TaskIFImpl)savedState[1], Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), (JoinPoint)savedState[4]);
  }
}
