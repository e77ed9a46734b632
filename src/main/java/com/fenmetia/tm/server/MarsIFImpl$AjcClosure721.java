/*
 * Defers validateCustomizeIssueReportQuery_aroundBody720. The target comes from run's args[0], and
 * the FormSetting, company, ValidationException, CtuResourceBundle and join point come from state
 * slots 1 to 5 in that order; run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure721 extends AroundClosure
{
  public MarsIFImpl$AjcClosure721(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.validateCustomizeIssueReportQuery_aroundBody720((MarsIFImpl)args[0], (FormSetting)state[1], (Company)state[2], (ValidationException)state[3], (CtuResourceBundle)state[4], (JoinPoint)state[5]);
    return null;
  }
}
