/*
 * Replays an updateTaskCount call into TaskIFImpl.updateTaskCount_aroundBody78 as an AspectJ
 * around closure, unboxing its two ints and three booleans.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure79 extends AroundClosure
{
  public TaskIFImpl$AjcClosure79(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target is taken from args[0]; slots 1-2 unbox through Conversions.intValue, 3-5 through
    // Conversions.booleanValue, and slot 6 is the join point.
    TaskIFImpl.updateTaskCount_aroundBody78((TaskIFImpl)args[0], Conversions.intValue(savedState[1]), Conversions.intValue(savedState[2]), Conversions.booleanValue(savedState[3]), Conversions.booleanValue(savedState[4]), Conversions.booleanValue(savedState[5]), (JoinPoint)savedState[6]); return null;
  }
}
