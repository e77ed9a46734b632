/*
 * Lets AspectJ around advice proceed into the deleteProjMember body with two captured ints and a
 * string.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure75 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure75(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiver comes from the array passed to run, and the ints in state slots 1 and 2 are
    // unboxed by Conversions.
    ProjectIFImpl.deleteProjMember_aroundBody74((ProjectIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
    return null; }
}
