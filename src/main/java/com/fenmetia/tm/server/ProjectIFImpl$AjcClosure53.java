/*
 * Holds the arguments of a createProjMemberModLog call and calls the static body method when
 * AspectJ around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure53 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure53(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 0 and 1 are both ProjectIFImpl, slots 3 and 4 are boxed ints unwrapped by Conversions,
    // and slot 5 is the StringBuilder passed through to the body.
    ProjectIFImpl.createProjMemberModLog_aroundBody52((ProjectIFImpl)state[0], (ProjectIFImpl)state[1], (Company)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (StringBuilder)state[5], (JoinPoint)state[6]);
    return null; }
}
