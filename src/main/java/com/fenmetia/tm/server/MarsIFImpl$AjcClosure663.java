/*
 * Resumes createMarsModLogs_aroundBody662 for around advice, turning its int result into an
 * Integer so it fits the Object return type of run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure663 extends AroundClosure {
  public MarsIFImpl$AjcClosure663(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    MarsIFImpl _target = (MarsIFImpl)_state[1];
    int _arg0 = Conversions.intValue(_state[2]);
    int _arg1 = Conversions.intValue(_state[3]);
    int _arg2 = Conversions.intValue(_state[4]);
    // Slot 5 is cast to CharSequence rather than String, so any CharSequence stored there is
    // accepted and passed on as is.
    CharSequence _arg3 = (CharSequence)_state[5];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[6];
    return Conversions.intObject(MarsIFImpl.createMarsModLogs_aroundBody662(_this ,_target, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint));
  }
}
