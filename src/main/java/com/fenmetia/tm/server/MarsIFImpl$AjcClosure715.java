/*
 * Defers setFreqMarsReportForUser_aroundBody714. run takes the target from its args[0], and the
 * user, FormSetting and join point from state slots 1 to 3, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure715 extends AroundClosure
{
  public MarsIFImpl$AjcClosure715(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.setFreqMarsReportForUser_aroundBody714((MarsIFImpl)args[0], (User)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
    return null;
  }
}
