/*
 * Lets AspectJ around advice proceed into createIndependentBulletinBoard_aroundBody26, and returns
 * its int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure27 extends AroundClosure 
{
    /**
     * The array becomes the closure's state, and its slots must follow the body method's parameter
     * order.
     */
    public BulletinIFImpl$AjcClosure27(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0], while slots 1 to 8 of the saved state supply the
      // remaining values, with slot 7 unboxed to boolean.
      return Conversions.intObject(BulletinIFImpl.createIndependentBulletinBoard_aroundBody26((BulletinIFImpl)args[0], (Company)savedState[1], (String)savedState[2], (String[])savedState[3], (String[])savedState[4], (String)savedState[5], (String)savedState[6], Conversions.booleanValue(savedState[7]), (JoinPoint)savedState[8]));
    }
}
