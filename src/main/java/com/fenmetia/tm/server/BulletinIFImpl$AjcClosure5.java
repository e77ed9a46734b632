/*
 * Lets AspectJ around advice proceed into getBulletinThread_aroundBody4 and passes its result back
 * unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure5 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure5(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Every argument comes from saved state, including slot 0 for the instance. Slots 1 and 3
      // unbox to int, slots 4 and 5 to boolean, and slot 6 is the JoinPoint.
      return BulletinIFImpl.getBulletinThread_aroundBody4((BulletinIFImpl)savedState[0], Conversions.intValue(savedState[1]), (User)savedState[2], Conversions.intValue(savedState[3]), Conversions.booleanValue(savedState[4]), Conversions.booleanValue(savedState[5]), (JoinPoint)savedState[6]);
    }
}
