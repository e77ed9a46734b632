/*
 * Resumes the void addMeetingRemindingLog_aroundBody670 for around advice, restoring two ints and
 * a String from state slots 1 to 3, and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure671 extends AroundClosure {
  public MarsIFImpl$AjcClosure671(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    int _arg0 = Conversions.intValue(_state[1]);
    int _arg1 = Conversions.intValue(_state[2]);
    String _arg2 = (String)_state[3];
    // The instance comes from _loc[0] when run is called, so state slot 0 is not read.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[4];
    MarsIFImpl.addMeetingRemindingLog_aroundBody670(_this, _arg0, _arg1, _arg2 ,_thisJoinPoint);
    return null;
  }
}
