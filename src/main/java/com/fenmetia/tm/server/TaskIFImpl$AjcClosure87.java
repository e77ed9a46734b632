/*
 * Replays a resequenceTasks call with three int arguments into
 * TaskIFImpl.resequenceTasks_aroundBody86 as an AspectJ around closure.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure87 extends AroundClosure
{
  public TaskIFImpl$AjcClosure87(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target is read from args[0]; saved slots 1-3 are unboxed ints and slot 4 is the join
    // point.
    TaskIFImpl.resequenceTasks_aroundBody86((TaskIFImpl)args[0], Conversions.intValue(savedState[1]), Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), (JoinPoint)savedState[4]); return null;
  }
}
