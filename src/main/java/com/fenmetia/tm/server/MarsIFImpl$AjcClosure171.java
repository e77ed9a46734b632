/*
 * Lets an around advice proceed with MarsIFImpl.getMarsModule_aroundBody170, using the stored
 * arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure171
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure171(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 2 must be a Company. The body's result is returned unchanged.
    return MarsIFImpl.getMarsModule_aroundBody170((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (JoinPoint)state[3]);
  }
}
