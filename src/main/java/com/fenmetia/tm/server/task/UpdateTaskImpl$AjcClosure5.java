/*
 * Holds the captured values for one call to resetHasTaskAndContainsTaskFlag_aroundBody4 so that
 * AspectJ around advice can run it later: the constructor stores the array, and run unpacks it.
 */
package com.fenmetia.tm.server.task;

import java.sql.Connection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure5
  extends AroundClosure
{
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Two UpdateTaskImpl references fill slots 0 and 1, so the five unboxed ints sit in slots 2 to
    // 6, the Connection in 7 and the join point in 8.
    UpdateTaskImpl.resetHasTaskAndContainsTaskFlag_aroundBody4((UpdateTaskImpl)state[0], (UpdateTaskImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (Connection)state[7], (JoinPoint)state[8]);
    return null;
  }
  
  public UpdateTaskImpl$AjcClosure5(Object[] args)
  {
    super(args);
  }
}
