/*
 * Lets around advice resume createMeetingDiscussion_aroundBody626 with the arguments captured when
 * the call was intercepted, and returns its int result boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure627 extends AroundClosure {
  public MarsIFImpl$AjcClosure627(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    Company _target = (Company)_state[1];
    // Slots 2 to 5 hold boxed ints, which are unboxed here in argument order; slot 0 is not read.
    int _arg0 = Conversions.intValue(_state[2]);
    int _arg1 = Conversions.intValue(_state[3]);
    int _arg2 = Conversions.intValue(_state[4]);
    int _arg3 = Conversions.intValue(_state[5]);
    String _arg4 = (String)_state[6];
    // The MarsIFImpl instance comes from the array passed to run, so whoever calls run supplies it
    // when the call resumes.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[7];
    return Conversions.intObject(MarsIFImpl.createMeetingDiscussion_aroundBody626(_this ,_target, _arg0, _arg1, _arg2, _arg3, _arg4 ,_thisJoinPoint));
  }
}
