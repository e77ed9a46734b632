/*
 * Lets around advice proceed into the company-key work-sheet lookup and hands back whatever that
 * body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure69 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure69(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Conversions.intValue unboxes slot 1, so a stored Integer 42 reaches the body as the int 42.
    return WorkSheetIFImpl.getWorkSheetsByCompanyKey_aroundBody68((WorkSheetIFImpl)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
