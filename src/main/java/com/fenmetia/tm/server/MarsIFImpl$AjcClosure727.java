/*
 * Defers deleteMarsNotification_aroundBody726, taking the target, the company, a boxed int unboxed
 * through Conversions.intValue, and the join point from state slots 0 to 3. run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure727 extends AroundClosure
{
  public MarsIFImpl$AjcClosure727(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.deleteMarsNotification_aroundBody726((MarsIFImpl)state[0], (Company)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
