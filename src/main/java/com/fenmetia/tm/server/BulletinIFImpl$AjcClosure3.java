/*
 * Lets AspectJ around advice proceed into getBulletinThread_aroundBody2 and returns its result to
 * the advice unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure3 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure3(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0]. Saved state slots 1 and 3 are unboxed to int, slots
      // 4 and 5 to boolean, and slot 6 holds the JoinPoint.
      return BulletinIFImpl.getBulletinThread_aroundBody2((BulletinIFImpl)args[0], Conversions.intValue(savedState[1]), (User)savedState[2], Conversions.intValue(savedState[3]), Conversions.booleanValue(savedState[4]), Conversions.booleanValue(savedState[5]), (JoinPoint)savedState[6]);
    }
}
