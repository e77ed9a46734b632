/*
 * Packages a deferred storeMarsReport_aroundBody678 call. run takes every value, including the
 * MarsIFImpl target in slot 0, from the captured state array, ignores its own args and returns
 * whatever the body returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure679 extends AroundClosure
{
  public MarsIFImpl$AjcClosure679(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    Object result = MarsIFImpl.storeMarsReport_aroundBody678((MarsIFImpl)state[0], (MarsReport)state[1], (Company)state[2], (User)state[3], (JoinPoint)state[4]);
    return result;
  }
}
