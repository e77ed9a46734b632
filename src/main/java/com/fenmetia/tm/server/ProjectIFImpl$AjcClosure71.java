/*
 * Holds twelve captured arguments of a createTopicsUnderProject call so that AspectJ around advice
 * can proceed into the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure71 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure71(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiver is read from the array passed to run; from state come a HashMap, user, company,
    // path, list, boolean, list, string, int, boolean and the join point, with the primitives
    // unboxed by Conversions.
    ProjectIFImpl.createTopicsUnderProject_aroundBody70((ProjectIFImpl)args[0], (HashMap)state[1], (User)state[2], (Company)state[3], (ProjectPath)state[4], (List)state[5], Conversions.booleanValue(state[6]), (List)state[7], (String)state[8], Conversions.intValue(state[9]), Conversions.booleanValue(state[10]), (JoinPoint)state[11]);
    return null; }
}
