/*
 * Lets AspectJ around advice proceed into updateBulletinBoard_aroundBody56 and boxes its int
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure57 extends AroundClosure 
{
    /**
     * The state array must match the body's parameter order, because run reads it by index.
     */
    public BulletinIFImpl$AjcClosure57(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0]. State slots 1 to 6 hold the company, user, board,
      // two strings and form settings, slots 7 and 8 are unboxed to boolean and slot 9 is the
      // JoinPoint.
      return Conversions.intObject(BulletinIFImpl.updateBulletinBoard_aroundBody56((BulletinIFImpl)args[0], (Company)savedState[1], (User)savedState[2], (BulletinBoard)savedState[3], (String)savedState[4], (String)savedState[5], (FormSetting)savedState[6], Conversions.booleanValue(savedState[7]), Conversions.booleanValue(savedState[8]), (JoinPoint)savedState[9]));
    }
}
