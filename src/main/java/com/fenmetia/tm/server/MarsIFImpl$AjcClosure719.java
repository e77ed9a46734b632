/*
 * Defers getMarsModule_aroundBody718 and returns its result. State slots 0 and 1 are both cast to
 * MarsIFImpl, followed by the company and join point; run's args go unused.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure719 extends AroundClosure
{
  public MarsIFImpl$AjcClosure719(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    Object result = MarsIFImpl.getMarsModule_aroundBody718((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (JoinPoint)state[3]);
    return result;
  }
}
