/*
 * Replays a resequenceAllTasksByProj call with two ints into
 * TaskIFImpl.resequenceAllTasksByProj_aroundBody90 as an AspectJ around closure.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure91 extends AroundClosure
{
  public TaskIFImpl$AjcClosure91(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // The target comes from args[0]; slots 1-2 are unboxed ints, and slot 3 is the join point.
    TaskIFImpl.resequenceAllTasksByProj_aroundBody90((TaskIFImpl)args[0], Conversions.intValue(savedState[1]), Conversions.intValue(savedState[2]), (JoinPoint)savedState[3]); return null;
  }
}
