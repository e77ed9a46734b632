/*
 * Resumes the void reorderProcessSubstitutionIssueTypeAttributes_aroundBody62 call for around
 * advice and returns null, since the resumed body yields no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure63 extends AroundClosure {
  public MarsIFImpl$AjcClosure63(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    int _arg0 = Conversions.intValue(_state[1]);
    int _arg1 = Conversions.intValue(_state[2]);
    // The instance is taken from _loc[0], supplied by whoever calls run; state slot 0 is not read.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[3];
    MarsIFImpl.reorderProcessSubstitutionIssueTypeAttributes_aroundBody62(_this, _arg0, _arg1 ,_thisJoinPoint);
    return null;
  }
}
