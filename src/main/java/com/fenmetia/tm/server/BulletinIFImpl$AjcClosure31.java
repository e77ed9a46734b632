/*
 * Lets AspectJ around advice proceed into updateBulletinBoard_aroundBody30 using only the captured
 * state array. Slots 0 and 1 each hold a BulletinIFImpl, and the company, user, board, two
 * strings, form settings, two flags and the JoinPoint follow them.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure31 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure31(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The body returns an int, and Conversions.intObject boxes it because run must return an
      // Object.
      return Conversions.intObject(BulletinIFImpl.updateBulletinBoard_aroundBody30((BulletinIFImpl)savedState[0], (BulletinIFImpl)savedState[1], (Company)savedState[2], (User)savedState[3], (BulletinBoard)savedState[4], (String)savedState[5], (String)savedState[6], (FormSetting)savedState[7], Conversions.booleanValue(savedState[8]), Conversions.booleanValue(savedState[9]), (JoinPoint)savedState[10]));
    }
}
