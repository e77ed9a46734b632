/*
 * Lets AspectJ around advice proceed into createIndependentBulletinBoard_aroundBody28, reading
 * every argument, the target instance included, from the state array captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure29 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure29(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 of the saved state supplies the instance, and run's args array is never read. The
      // int result is boxed by Conversions.intObject.
      return Conversions.intObject(BulletinIFImpl.createIndependentBulletinBoard_aroundBody28((BulletinIFImpl)savedState[0], (Company)savedState[1], (String)savedState[2], (String[])savedState[3], (String[])savedState[4], (String)savedState[5], (String)savedState[6], Conversions.booleanValue(savedState[7]), (JoinPoint)savedState[8]));
    }
}
