/*
 * Replays an updateTaskCount call into TaskIFImpl.updateTaskCount_aroundBody80 as an AspectJ
 * around closure, with every value drawn from saved state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure81 extends AroundClosure
{
  public TaskIFImpl$AjcClosure81(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Slot 0 is the TaskIFImpl, 1-2 boxed ints, 3-5 boxed booleans and 6 the join point; null is
    // returned because the body is void.
    TaskIFImpl.updateTaskCount_aroundBody80((TaskIFImpl)savedState[0], Conversions.intValue(savedState[1]), Conversions.intValue(savedState[2]), Conversions.booleanValue(savedState[3]), Conversions.booleanValue(savedState[4]), Conversions.booleanValue(savedState[5]), (JoinPoint)savedState[6]); return null;
  }
}
