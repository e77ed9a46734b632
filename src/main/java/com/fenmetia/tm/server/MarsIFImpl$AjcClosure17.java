/*
 * Resumes a call to MarsIFImpl.updateMeetingClassification_aroundBody16 for an around advice, with
 * the receiver taken from run's argument array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure17
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure17(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // os[0] supplies the receiver, while slots 1 to 4 come from the stored state.
    MarsIFImpl.updateMeetingClassification_aroundBody16((MarsIFImpl)os[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (JoinPoint)state[4]);
    // The body has no result, so run returns null.
    return null;
  }
}
