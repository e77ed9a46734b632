/*
 * Resumes createMarsModLogs_aroundBody638 for around advice and boxes its int result. Every value
 * is read from the captured state, and the run argument is ignored.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure639 extends AroundClosure {
  public MarsIFImpl$AjcClosure639(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    // Slot 0 is passed as the first argument and slot 1 as the second, both MarsIFImpl; slots 2 to
    // 4 are ints and slot 5 a CharSequence.
    MarsIFImpl _target = (MarsIFImpl)_state[0];
    MarsIFImpl _arg0 = (MarsIFImpl)_state[1];
    int _arg1 = Conversions.intValue(_state[2]);
    int _arg2 = Conversions.intValue(_state[3]);
    int _arg3 = Conversions.intValue(_state[4]);
    CharSequence _arg4 = (CharSequence)_state[5];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[6];
    return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody638(_target ,_arg0, _arg1, _arg2, _arg3, _arg4 ,_thisJoinPoint));
  }
}
