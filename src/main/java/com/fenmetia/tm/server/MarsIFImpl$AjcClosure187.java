/*
 * Lets an around advice resume MarsIFImpl.updateHasIssueFlag_aroundBody186, taking the receiver
 * from run's argument array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure187
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure187(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // os[0] supplies the receiver. Slots 1 to 3 are unboxed to ints and slot 4 to a boolean.
    MarsIFImpl.updateHasIssueFlag_aroundBody186((MarsIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    // The body has no result, so run returns null.
    return null;
  }
}
