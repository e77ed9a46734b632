/*
 * Lets an around advice resume MarsIFImpl.updateHasIssueFlag_aroundBody188, with the receiver and
 * all other arguments taken from the stored state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure189
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure189(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slots 1 to 3 are unboxed to ints, slot 4 to a boolean, and slot 5 holds the JoinPoint.
    MarsIFImpl.updateHasIssueFlag_aroundBody188((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    // The body has no result, so run returns null.
    return null;
  }
}
