/*
 * Defers remove_aroundBody694. run feeds it the target, report and join point held in state slots
 * 0 to 2, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MarsReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure695 extends AroundClosure
{
  public MarsIFImpl$AjcClosure695(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.remove_aroundBody694((MarsIFImpl)state[0], (MarsReport)state[1], (JoinPoint)state[2]);
    return null;
  }
}
