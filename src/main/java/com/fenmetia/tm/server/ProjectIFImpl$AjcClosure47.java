/*
 * Replays a saveProjectTeamSubTeam call for AspectJ around advice, using the ten values the
 * constructor stored.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjResource;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure47 extends AroundClosure
{
  /**
   * super(args) saves the array in the inherited state field, which run reads later.
   */
  public ProjectIFImpl$AjcClosure47(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // All ten values come from state, in this order: two ProjectIFImpl references, company, a
    // boxed int, form setting, list, two strings, resource, join point.
    ProjectIFImpl.saveProjectTeamSubTeam_aroundBody46((ProjectIFImpl)state[0], (ProjectIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (List)state[5], (String)state[6], (String)state[7], (ProjResource)state[8], (JoinPoint)state[9]);
    return null; }
}
