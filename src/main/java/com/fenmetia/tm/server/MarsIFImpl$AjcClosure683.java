/*
 * Defers a createMarsReport_aroundBody682 call. run takes the MarsIFImpl target from args[0], and
 * the company, user, three FormSetting values and join point from state slots 1 to 6, returning
 * the body's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure683 extends AroundClosure
{
  public MarsIFImpl$AjcClosure683(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    Object result = MarsIFImpl.createMarsReport_aroundBody682((MarsIFImpl)args[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (FormSetting)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
    return result;
  }
}
