/*
 * Defers the reorderProcessSubstitutionIssueTypeAttributes_aroundBody68 call. State slots 0 and 1
 * both hold MarsIFImpl instances, and slots 2 and 3 hold boxed ints that Conversions.intValue
 * unboxes before the call; run then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure69 extends AroundClosure
{
  public MarsIFImpl$AjcClosure69(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.reorderProcessSubstitutionIssueTypeAttributes_aroundBody68((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
