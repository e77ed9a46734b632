/*
 * Resumes the void reorderProcessSubstitutionIssueTypeAttributes_aroundBody64 for around advice,
 * reading the instance from state slot 0 and two ints from slots 1 and 2.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure65 extends AroundClosure {
  public MarsIFImpl$AjcClosure65(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    int _arg0 = Conversions.intValue(_state[1]);
    int _arg1 = Conversions.intValue(_state[2]);
    JoinPoint _thisJoinPoint = (JoinPoint)_state[3];
    MarsIFImpl.reorderProcessSubstitutionIssueTypeAttributes_aroundBody64(_this, _arg0, _arg1 ,_thisJoinPoint);
    // Returns null because the resumed body is void.
    return null;
  }
}
