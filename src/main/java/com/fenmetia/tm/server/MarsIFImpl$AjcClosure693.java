/*
 * Defers removeAutoEmail_aroundBody692. run passes the target, report and join point from state
 * slots 0 to 2 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MarsReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure693 extends AroundClosure
{
  public MarsIFImpl$AjcClosure693(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.removeAutoEmail_aroundBody692((MarsIFImpl)state[0], (MarsReport)state[1], (JoinPoint)state[2]);
    return null;
  }
}
