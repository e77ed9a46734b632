/*
 * Defers setFreqForUser_aroundBody712. Slots 2 and 3 hold a boxed int and a boxed boolean that
 * Conversions unboxes before the call; slots 0, 1 and 4 hold the target, report and join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MarsReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure713 extends AroundClosure
{
  public MarsIFImpl$AjcClosure713(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.setFreqForUser_aroundBody712((MarsIFImpl)state[0], (MarsReport)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
