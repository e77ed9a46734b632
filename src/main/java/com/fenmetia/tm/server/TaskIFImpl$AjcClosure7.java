/*
 * Defers a getTaskBase call as an AspectJ around closure and returns whatever
 * TaskIFImpl.getTaskBase_aroundBody6 produces, so the advice's proceed yields the body's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure7 extends AroundClosure
{
  public TaskIFImpl$AjcClosure7(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Slots 0 and 1 are both cast to TaskIFImpl; slots 2 and 3 are boxed ints unboxed by
    // Conversions.intValue.
    return TaskIFImpl.getTaskBase_aroundBody6((TaskIFImpl)savedState[0], (TaskIFImpl)savedState[1], Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), (JoinPoint)savedState[4]);
  }
}
