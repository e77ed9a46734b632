/*
 * Wraps one intercepted setTaskKeyIndex call for AspectJ around advice: the constructor keeps the
 * call's arguments and run passes them to the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure39 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure39(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The slots go receiver, user, company, project, form setting, a boxed boolean unwrapped by
    // Conversions, then the join point; a different order makes a cast fail.
    ProjectIFImpl.setTaskKeyIndex_aroundBody38((ProjectIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (FormSetting)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
    return null; }
}
