/*
 * Wraps an importMPPFileToUpdateProj call for AspectJ around advice and, unlike the void-style
 * closures, passes the body method's result back through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure83 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure83(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiver comes from the array passed to run; company, user, a boxed int, a string, form
    // setting and resource bundle come from state, and the body's return value is returned
    // unchanged.
    return ProjectIFImpl.importMPPFileToUpdateProj_aroundBody82((ProjectIFImpl)args[0], (Company)state[1], (User)state[2], Conversions.intValue(state[3]), (String)state[4], (FormSetting)state[5], (CtuResourceBundle)state[6], (JoinPoint)state[7]); }
}
