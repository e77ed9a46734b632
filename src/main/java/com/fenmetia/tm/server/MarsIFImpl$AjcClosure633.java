/*
 * Resumes the void deleteMeetingDiscussion_aroundBody632 for around advice. The instance, the
 * Company target, the int argument and the join point are all read from the state array fixed at
 * construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure633 extends AroundClosure {
  public MarsIFImpl$AjcClosure633(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    Company _target = (Company)_state[1];
    int _arg0 = Conversions.intValue(_state[2]);
    JoinPoint _thisJoinPoint = (JoinPoint)_state[3];
    MarsIFImpl.deleteMeetingDiscussion_aroundBody632(_this, _target, _arg0 ,_thisJoinPoint);
    // Returns null because the resumed body yields nothing.
    return null;
  }
}
