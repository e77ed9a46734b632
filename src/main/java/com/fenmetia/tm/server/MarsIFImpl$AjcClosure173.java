/*
 * Lets an around advice proceed with MarsIFImpl.getMarsModule_aroundBody172, using the stored
 * arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure173
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure173(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slots 0 and 1 are both cast to MarsIFImpl, and the result passes through unchanged.
    return MarsIFImpl.getMarsModule_aroundBody172((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (JoinPoint)state[3]);
  }
}
