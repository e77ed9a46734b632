/*
 * Replays a captured createMeetingRoom_aroundBody8 call from the constructor's argument array,
 * which is held as the closure state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure9 extends AroundClosure {

  public MarsIFImpl$AjcClosure9(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // The int result is boxed by Conversions.intObject for run's Object return. The int in slot 1
    // is unboxed before the two Strings.
    return Conversions.intObject(MarsIFImpl.createMeetingRoom_aroundBody8((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
(String) state[2], 
(String) state[3], 
(JoinPoint) state[4]));
  }
}
