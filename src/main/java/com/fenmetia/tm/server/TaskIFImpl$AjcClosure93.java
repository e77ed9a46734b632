/*
 * Replays a resequenceAllTasksByProj call into TaskIFImpl.resequenceAllTasksByProj_aroundBody92 as
 * an AspectJ around closure, using only saved state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure93 extends AroundClosure
{
  public TaskIFImpl$AjcClosure93(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // Slots 1 and 2 unbox to int; run's args are ignored, and null is returned.
    TaskIFImpl.resequenceAllTasksByProj_aroundBody92((TaskIFImpl)savedState[0], Conversions.intValue(savedState[1]), Conversions.intValue(savedState[2]), (JoinPoint)savedState[3]); return null;
  }
}
