/*
 * Lets AspectJ around advice proceed into updateBulletinBoard_aroundBody58, reading every argument
 * from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure59 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure59(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 is the instance. Slots 1 to 6 hold the company, user, board, two strings and form
      // settings, slots 7 and 8 unbox to boolean and slot 9 is the JoinPoint. The int result is
      // boxed.
      return Conversions.intObject(BulletinIFImpl.updateBulletinBoard_aroundBody58((BulletinIFImpl)savedState[0], (Company)savedState[1], (User)savedState[2], (BulletinBoard)savedState[3], (String)savedState[4], (String)savedState[5], (FormSetting)savedState[6], Conversions.booleanValue(savedState[7]), Conversions.booleanValue(savedState[8]), (JoinPoint)savedState[9]));
    }
}
