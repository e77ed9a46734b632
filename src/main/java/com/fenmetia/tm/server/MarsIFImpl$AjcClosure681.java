/*
 * Holds a deferred call to store_aroundBody680. run unpacks the target, report, company, user and
 * join point from state slots 0 to 4, then returns null because the body yields no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure681 extends AroundClosure
{
  public MarsIFImpl$AjcClosure681(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.store_aroundBody680((MarsIFImpl)state[0], (MarsReport)state[1], (Company)state[2], (User)state[3], (JoinPoint)state[4]);
    return null;
  }
}
