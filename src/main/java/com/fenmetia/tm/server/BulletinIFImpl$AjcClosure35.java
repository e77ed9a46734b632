/*
 * Lets AspectJ around advice proceed into createBulletinRole_aroundBody34, with every argument
 * taken from the state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure35 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure35(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slots 0 and 1 are BulletinIFImpl instances, slots 2 to 4 are unboxed ints and slot 5 is a
      // String.
      BulletinIFImpl.createBulletinRole_aroundBody34((BulletinIFImpl)savedState[0], (BulletinIFImpl)savedState[1], Conversions.intValue(savedState[2]), Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), (String)savedState[5], (JoinPoint)savedState[6]);
      // The body returns no value, so null goes back to the advice.
      return null;
    }
}
