/*
 * Defers setupAutoEmail_aroundBody700. run unpacks the target, report, company, user, FormSetting
 * and join point from state slots 0 to 5 in that order, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure701 extends AroundClosure
{
  public MarsIFImpl$AjcClosure701(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.setupAutoEmail_aroundBody700((MarsIFImpl)state[0], (MarsReport)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
    return null;
  }
}
