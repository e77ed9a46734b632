/*
 * Replays a deleteProjMember call for AspectJ around advice, taking every argument from the
 * constructor's state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure77 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure77(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 0 is the receiver, slots 1 and 2 are boxed ints, slot 3 is the string and slot 4 is the
    // join point.
    ProjectIFImpl.deleteProjMember_aroundBody76((ProjectIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
    return null; }
}
