/*
 * Lets around advice proceed into the body that enables the task flow flag, returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure9 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure9(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 1 and 2 hold boxed ints that Conversions.intValue unboxes, and the service comes from
    // args[0].
    WorkSheetIFImpl.enableTaskFlowFlag_aroundBody8((WorkSheetIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
