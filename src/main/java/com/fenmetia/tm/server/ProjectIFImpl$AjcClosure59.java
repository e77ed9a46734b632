/*
 * Keeps nine arguments of a saveProjectTeamSubTeam call and forwards them to the static body
 * method when AspectJ around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjResource;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure59 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure59(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiver comes from the array passed to run and the rest from state, with slot 2 a boxed
    // int unwrapped by Conversions; this form has one ProjectIFImpl slot, not two.
    ProjectIFImpl.saveProjectTeamSubTeam_aroundBody58((ProjectIFImpl)args[0], (Company)state[1], Conversions.intValue(state[2]), (FormSetting)state[3], (List)state[4], (String)state[5], (String)state[6], (ProjResource)state[7], (JoinPoint)state[8]);
    return null; }
}
