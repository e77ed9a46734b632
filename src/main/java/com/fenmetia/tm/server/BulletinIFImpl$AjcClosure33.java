/*
 * Lets AspectJ around advice proceed into createBulletinRole_aroundBody32 from the captured state,
 * in which slots 0 and 1 hold BulletinIFImpl instances.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure33 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure33(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slots 2 to 4 are unboxed to int, slot 5 is a String and slot 6 is the JoinPoint.
      BulletinIFImpl.createBulletinRole_aroundBody32((BulletinIFImpl)savedState[0], (BulletinIFImpl)savedState[1], Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), (String)savedState[5], (JoinPoint)savedState[6]);
      // The body returns nothing, so the advice gets null.
      return null;
    }
}
