/*
 * Resumes the void deleteMeetingDiscussion_aroundBody630 for around advice, rebuilding its Company
 * target and int argument from the captured state, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure631 extends AroundClosure {
  public MarsIFImpl$AjcClosure631(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    Company _target = (Company)_state[1];
    int _arg0 = Conversions.intValue(_state[2]);
    // The MarsIFImpl instance is passed in through _loc[0] when run is called, not taken from the
    // state.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[3];
    MarsIFImpl.deleteMeetingDiscussion_aroundBody630(_this, _target, _arg0 ,_thisJoinPoint);
    return null;
  }
}
