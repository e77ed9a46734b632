/*
 * Defers createMeetingRoom_aroundBody6, which returns a primitive int. The target comes from
 * args[0], state slot 1 is unboxed with Conversions.intValue, and the result is reboxed with
 * Conversions.intObject because run must return an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure7 extends AroundClosure
{
  public MarsIFImpl$AjcClosure7(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    int result = MarsIFImpl.createMeetingRoom_aroundBody6((MarsIFImpl)args[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (JoinPoint)state[4]);
    return Conversions.intObject(result);
  }
}
