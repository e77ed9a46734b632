/*
 * Holds a call to MarsIFImpl.genMarsKey_aroundBody158 so that an around advice can proceed with
 * the arguments that the constructor stored.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure159
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure159(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // The int result is boxed into an Integer for the Object return.
    return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody158((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
  }
}
