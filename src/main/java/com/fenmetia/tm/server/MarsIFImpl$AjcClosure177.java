/*
 * Lets an around advice proceed with MarsIFImpl.createMarsModLogs_aroundBody176, using the
 * argument array stored when the closure was built.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure177
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure177(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slots 2 to 4 are unboxed to ints and slot 5 is a CharSequence. The int result is boxed for
    // the Object return.
    return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody176((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence)state[5], (JoinPoint)state[6]));
  }
}
