/*
 * Lets an around advice proceed with MarsIFImpl.createMarsModLogs_aroundBody152, using the
 * argument array stored when the closure was built.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure153
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure153(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slots 2 to 4 are unboxed to ints and slot 5 is a CharSequence. The int result is boxed for
    // run's Object return.
    return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody152((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence)state[5], (JoinPoint)state[6]));
  }
}
