/*
 * Holds the captured values for one call to resetHasTaskAndContainsTaskFlag_aroundBody42 so that
 * AspectJ around advice can run it later: the constructor stores the array, and run unpacks it by
 * position.
 */
package com.fenmetia.tm.server.task;

import java.sql.Connection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure43
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slot 0 is the receiver, slots 1 to 5 are boxed ints unboxed through Conversions, slot 6 is
    // the Connection and slot 7 is the join point.
    UpdateTaskImpl.resetHasTaskAndContainsTaskFlag_aroundBody42((UpdateTaskImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (Connection)state[6], (JoinPoint)state[7]);
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure43(Object[] args)
  {
    super(args);
  }
}
