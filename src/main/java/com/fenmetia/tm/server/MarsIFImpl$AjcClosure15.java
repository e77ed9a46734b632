/*
 * Lets an around advice replay a call to MarsIFImpl.createMarsDefaultClassifications_aroundBody14,
 * taking its arguments from the state array saved by the constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure15
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure15(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 2 is unboxed to an int, and slots 0 and 1 are both cast to MarsIFImpl.
    MarsIFImpl.createMarsDefaultClassifications_aroundBody14((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), (CtuResourceBundle)state[3], (JoinPoint)state[4]);
    // The body has no result, so run returns null.
    return null;
  }
}
