/*
 * Passes a List and two ints to updateIssueTypeMenuGroupSortOrder_aroundBody906 through an
 * AroundClosure whose run returns no meaningful value.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure907 extends AroundClosure {

  public MarsIFImpl$AjcClosure907(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // The List in slot 3 is cast as a raw List with no element check, so a wrong element type
    // surfaces only later.
    MarsIFImpl.updateIssueTypeMenuGroupSortOrder_aroundBody906((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
(List) state[3], 
(JoinPoint) state[4]);
    // Null stands in for the missing return value.
    return null;
  }
}
