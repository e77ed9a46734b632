/*
 * Resumes the void updateMeetingResolution_aroundBody636 for around advice using only the state
 * array: slot 0 holds the instance, 1 the Company target, 2 an int, 3 to 5 three Strings and 6 the
 * join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure637 extends AroundClosure {
  public MarsIFImpl$AjcClosure637(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    Company _target = (Company)_state[1];
    int _arg0 = Conversions.intValue(_state[2]);
    String _arg1 = (String)_state[3];
    String _arg2 = (String)_state[4];
    String _arg3 = (String)_state[5];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[6];
    // The three Strings are passed on in slot order, so swapping slots would silently swap the
    // arguments without any cast failing.
    MarsIFImpl.updateMeetingResolution_aroundBody636(_this, _target, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    return null;
  }
}
