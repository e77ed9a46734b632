/*
 * Replays a resequenceTasks call into TaskIFImpl.resequenceTasks_aroundBody88 as an AspectJ around
 * closure, taking the target and three ints from saved state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure89 extends AroundClosure
{
  public TaskIFImpl$AjcClosure89(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Slots 1-3 unbox through Conversions.intValue, and null is returned because the body is void.
    TaskIFImpl.resequenceTasks_aroundBody88((TaskIFImpl)savedState[0], Conversions.intValue(savedState[1]), Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), (JoinPoint)savedState[4]); return null;
  }
}
