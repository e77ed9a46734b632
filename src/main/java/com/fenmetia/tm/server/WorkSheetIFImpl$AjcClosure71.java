/*
 * Lets around advice proceed into the company-key work-sheet lookup, reading every argument,
 * including the service, from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure71 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure71(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The lookup's result is passed straight back to the advice.
    return WorkSheetIFImpl.getWorkSheetsByCompanyKey_aroundBody70((WorkSheetIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
