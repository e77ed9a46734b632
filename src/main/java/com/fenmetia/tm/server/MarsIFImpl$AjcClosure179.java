/*
 * Lets an around advice resume MarsIFImpl.updateHasIssueFlag_aroundBody178, reading three ints and
 * a boolean from the stored state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure179
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure179(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slots 2 to 4 are unboxed to ints and slot 5 to a boolean.
    MarsIFImpl.updateHasIssueFlag_aroundBody178((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
    // The body returns nothing, so run returns null.
    return null;
  }
}
