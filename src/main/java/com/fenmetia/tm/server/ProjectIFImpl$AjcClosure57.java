/*
 * Replays an intercepted updateTeam call for AspectJ around advice, reading every argument from
 * the state array given to the constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure57 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure57(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 4 and 6 are both raw Lists and slot 5 is the form setting, so the order between them
    // must match the body method's parameters.
    ProjectIFImpl.updateTeam_aroundBody56((ProjectIFImpl)state[0], (Company)state[1], (User)state[2], (Project)state[3], (List)state[4], (FormSetting)state[5], (List)state[6], (JoinPoint)state[7]);
    return null; }
}
