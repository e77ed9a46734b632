/*
 * Packages a deferred storeMarsReport_aroundBody676 call as an AroundClosure. run reads the
 * MarsIFImpl target from its own args[0] and the report, company, user and join point from
 * captured state slots 1 to 4, then returns the body's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure677 extends AroundClosure
{
  public MarsIFImpl$AjcClosure677(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    Object result = MarsIFImpl.storeMarsReport_aroundBody676((MarsIFImpl)args[0], (MarsReport)state[1], (Company)state[2], (User)state[3], (JoinPoint)state[4]);
    return result;
  }
}
