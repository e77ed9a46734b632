/*
 * Defers updateMarsReportEmailInfo_aroundBody704, taking every value from the state array: the
 * target in slot 0, then company, user, report, FormSetting and join point. run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure705 extends AroundClosure
{
  public MarsIFImpl$AjcClosure705(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.updateMarsReportEmailInfo_aroundBody704((MarsIFImpl)state[0], (Company)state[1], (User)state[2], (MarsReport)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
    return null;
  }
}
