/*
 * Resumes genMarsKey_aroundBody668 for around advice, passing the instance and target from state
 * slots 0 and 1 plus the join point from slot 2, and boxes the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure669 extends AroundClosure {
  public MarsIFImpl$AjcClosure669(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    MarsIFImpl _target = (MarsIFImpl)_state[1];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[2];
    return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody668(_this, _target ,_thisJoinPoint));
  }
}
