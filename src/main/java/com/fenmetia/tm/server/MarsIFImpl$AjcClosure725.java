/*
 * Defers deleteMarsNotification_aroundBody724. The target comes from run's args[0], the company
 * from state slot 1, and a boxed int in slot 2 is unboxed by Conversions.intValue before the call;
 * run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure725 extends AroundClosure
{
  public MarsIFImpl$AjcClosure725(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.deleteMarsNotification_aroundBody724((MarsIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
