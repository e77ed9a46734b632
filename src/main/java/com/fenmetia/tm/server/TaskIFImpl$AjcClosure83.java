/*
 * Replays a setOwnerByUDA call into TaskIFImpl.setOwnerByUDA_aroundBody82 as an AspectJ around
 * closure, mixing the target passed when proceeding with saved arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure83 extends AroundClosure
{
  public TaskIFImpl$AjcClosure83(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // args[0] supplies the target; saved slots 1-2 are the Company and Project, 3-4 boxed ints
    // unboxed by Conversions.intValue, and 5 the join point.
    TaskIFImpl.setOwnerByUDA_aroundBody82((TaskIFImpl)args[0], (Company)savedState[1], (Project)savedState[2], Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), (JoinPoint)savedState[5]); return null;
  }
}
