/*
 * Replays a disableTaskFlowFlag call for AspectJ around advice, using only the values the
 * constructor stored.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure69 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure69(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Both ints are unboxed from state slots 1 and 2; a slot holding anything other than a boxed
    // number makes the conversion fail.
    ProjectIFImpl.disableTaskFlowFlag_aroundBody68((ProjectIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null; }
}
