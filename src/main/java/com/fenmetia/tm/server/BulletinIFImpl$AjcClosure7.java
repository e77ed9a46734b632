/*
 * Lets around advice proceed into the createBulletinBoard body, unpacking the captured arguments
 * and join point from state and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure7
  extends AroundClosure
{
  public BulletinIFImpl$AjcClosure7(Object[] params)
  {
    super(params);
  }
  
  @Override
  public Object run(Object[] array)
  {
    Object[] state = this.state;
    // The target instance comes from array[0], not state[0]; slots 1 to 3 unbox to int and slot 10
    // to boolean.
    return Conversions.intObject(BulletinIFImpl.createBulletinBoard_aroundBody6((BulletinIFImpl)array[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (String)state[7], (String)state[8], (String)state[9], Conversions.booleanValue(state[10]), (JoinPoint)state[11]));
  }
}
