/*
 * Resumes a call to MarsIFImpl.updateMeetingClassification_aroundBody18 for an around advice, with
 * all arguments read from the state array stored by the constructor.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure19
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure19(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 1 is unboxed to an int, and slots 2 and 3 are Strings.
    MarsIFImpl.updateMeetingClassification_aroundBody18((MarsIFImpl)state[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (JoinPoint)state[4]);
    // The body returns nothing, so run returns null.
    return null;
  }
}
