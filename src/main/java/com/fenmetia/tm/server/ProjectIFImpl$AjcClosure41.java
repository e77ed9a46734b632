/*
 * Lets AspectJ around advice proceed into the setProjUniqueConstraint body with the arguments
 * captured when the closure was built.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure41 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure41(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The ProjectIFImpl receiver is read from the array passed to run; company, project, the boxed
    // int and the string come from the captured state.
    ProjectIFImpl.setProjUniqueConstraint_aroundBody40((ProjectIFImpl)args[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
    return null; }
}
