/*
 * Replays updateIssueTypeMenuGroupSortOrder_aroundBody908 from the captured state: the instance,
 * two ints, a raw List and the JoinPoint.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure909 extends AroundClosure {

  public MarsIFImpl$AjcClosure909(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Casting the List to the raw type leaves element types unchecked at this point.
    MarsIFImpl.updateIssueTypeMenuGroupSortOrder_aroundBody908((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
Conversions.intValue(state[2]), 
(List) state[3], 
(JoinPoint) state[4]);
    // The call has no result, so run hands back null.
    return null;
  }
}
