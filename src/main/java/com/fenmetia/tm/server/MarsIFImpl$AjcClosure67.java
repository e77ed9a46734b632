/*
 * Resumes genMarsKey_aroundBody66 for around advice. Both MarsIFImpl references and the join point
 * come from the state, and the int result is boxed to an Integer for return.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure67 extends AroundClosure {
  public MarsIFImpl$AjcClosure67(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    MarsIFImpl _target = (MarsIFImpl)_state[1];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[2];
    return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody66(_this, _target ,_thisJoinPoint));
  }
}
