/*
 * Holds the captured arguments of a setProjUniqueConstraint call and, when run, calls the matching
 * static body method with them.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure43 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure43(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Every value, including the receiver, is read from the stored state; slot 3 is a boxed int
    // that Conversions.intValue unwraps, and run returns null.
    ProjectIFImpl.setProjUniqueConstraint_aroundBody42((ProjectIFImpl)state[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
    return null; }
}
