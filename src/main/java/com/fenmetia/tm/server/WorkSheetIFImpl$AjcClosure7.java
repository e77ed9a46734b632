/*
 * Lets around advice proceed into the invisibility update body for a work sheet, returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure7 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure7(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Conversions.intValue unboxes slots 1 and 2 to ints, slot 3 is the string argument, and slot
    // 4 is the join point.
    WorkSheetIFImpl.updateWorkSheetBIAInvisibility_aroundBody6((WorkSheetIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
    return null;
  }
}
