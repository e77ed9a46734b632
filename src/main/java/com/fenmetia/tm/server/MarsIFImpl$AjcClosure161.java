/*
 * Lets an around advice proceed with MarsIFImpl.getMarsModule_aroundBody160, using the stored
 * arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure161
  extends AroundClosure
{
  public MarsIFImpl$AjcClosure161(Object[] os)
  {
    super(os);
  }
  
  public Object run(Object[] os)
  {
    Object[] state = super.state;
    // Slot 2 must be a Company. The body's result is passed back unchanged.
    return MarsIFImpl.getMarsModule_aroundBody160((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (JoinPoint)state[3]);
  }
}
