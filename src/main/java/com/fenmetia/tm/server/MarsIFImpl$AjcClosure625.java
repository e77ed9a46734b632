/*
 * Lets around advice resume the genMarsKey_aroundBody624 call. run unpacks the instance, the
 * target and the join point from the captured state array, then returns the int result boxed as an
 * Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure625 extends AroundClosure {
  public MarsIFImpl$AjcClosure625(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    // Slots 0, 1 and 2 must be read in the same order the state array was filled, or the casts
    // fail.
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    MarsIFImpl _target = (MarsIFImpl)_state[1];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[2];
    return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody624(_this ,_target ,_thisJoinPoint));
  }
}
