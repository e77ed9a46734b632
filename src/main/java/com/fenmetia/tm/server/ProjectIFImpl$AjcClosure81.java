/*
 * Replays an updateResourceViewFlag call for AspectJ around advice, using only the captured state
 * array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure81 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure81(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The two string slots, 3 and 4, share a type, so swapping them would pass no cast check and
    // would silently reverse the arguments.
    ProjectIFImpl.updateResourceViewFlag_aroundBody80((ProjectIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (String)state[4], (JoinPoint)state[5]);
    return null; }
}
