/*
 * Defers setFreqMarsReportForUser_aroundBody716, reading the target, user, FormSetting and join
 * point from state slots 0 to 3. run ignores its args and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure717 extends AroundClosure
{
  public MarsIFImpl$AjcClosure717(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.setFreqMarsReportForUser_aroundBody716((MarsIFImpl)state[0], (User)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
    return null;
  }
}
