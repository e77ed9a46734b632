/*
 * Replays a setOwnerByUDA call into TaskIFImpl.setOwnerByUDA_aroundBody84 as an AspectJ around
 * closure, reading all six values from the array given at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure85 extends AroundClosure
{
  public TaskIFImpl$AjcClosure85(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] savedState = this.state;
    // run's args parameter is not read; slots 3 and 4 are unboxed to int before the call, and null
    // is returned for the void body.
    TaskIFImpl.setOwnerByUDA_aroundBody84((TaskIFImpl)savedState[0], (Company)savedState[1], (Project)savedState[2], Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), (JoinPoint)savedState[5]); return null;
  }
}
