/*
 * Resumes createMeetingDiscussion_aroundBody628 for around advice and boxes its int result. Every
 * value, the MarsIFImpl instance included, comes from the state array captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure629 extends AroundClosure {
  public MarsIFImpl$AjcClosure629(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    // The run argument _loc is never read: slot 0 holds the instance, slots 2 to 5 the four ints
    // and slot 6 the String.
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    Company _target = (Company)_state[1];
    int _arg0 = Conversions.intValue(_state[2]);
    int _arg1 = Conversions.intValue(_state[3]);
    int _arg2 = Conversions.intValue(_state[4]);
    int _arg3 = Conversions.intValue(_state[5]);
    String _arg4 = (String)_state[6];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[7];
    return Conversions.intObject(MarsIFImpl.createMeetingDiscussion_aroundBody628(_this ,_target, _arg0, _arg1, _arg2, _arg3, _arg4 ,_thisJoinPoint));
  }
}
