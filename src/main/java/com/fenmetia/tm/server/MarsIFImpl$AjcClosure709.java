/*
 * Defers removeMarsReportAutoEmail_aroundBody708. The target is read from run's args[0], and the
 * report and join point from state slots 1 and 2; run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MarsReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure709 extends AroundClosure
{
  public MarsIFImpl$AjcClosure709(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.removeMarsReportAutoEmail_aroundBody708((MarsIFImpl)args[0], (MarsReport)state[1], (JoinPoint)state[2]);
    return null;
  }
}
