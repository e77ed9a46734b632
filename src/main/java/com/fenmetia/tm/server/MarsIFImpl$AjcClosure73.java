/*
 * Defers tryCreateProcessSubstitutionIssueType_aroundBody72. All arguments come from state slots 0
 * to 3, with the int in slot 1 unboxed by Conversions.intValue; run ignores its args and returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure73 extends AroundClosure
{
  public MarsIFImpl$AjcClosure73(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.tryCreateProcessSubstitutionIssueType_aroundBody72((MarsIFImpl)state[0], Conversions.intValue(state[1]), (CtuResourceBundle)state[2], (JoinPoint)state[3]);
    return null;
  }
}
