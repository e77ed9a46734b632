/*
 * Resumes the void updateMeetingResolution_aroundBody634 for around advice, casting the captured
 * Company target, one int and three Strings back out of the state array, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure635 extends AroundClosure {
  public MarsIFImpl$AjcClosure635(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    Company _target = (Company)_state[1];
    int _arg0 = Conversions.intValue(_state[2]);
    String _arg1 = (String)_state[3];
    String _arg2 = (String)_state[4];
    String _arg3 = (String)_state[5];
    // The instance comes from _loc[0] when run is called; an empty array there throws before the
    // body runs.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[6];
    MarsIFImpl.updateMeetingResolution_aroundBody634(_this, _target, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    return null;
  }
}
