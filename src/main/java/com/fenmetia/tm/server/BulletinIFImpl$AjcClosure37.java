/*
 * Lets AspectJ around advice proceed into updateIndependentBulletinBoard_aroundBody36 and boxes
 * the int it returns.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure37 extends AroundClosure 
{
    /**
     * The state array must keep the body method's parameter order, because run reads it by
     * position.
     */
    public BulletinIFImpl$AjcClosure37(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0], and state slot 0 is never read. Slots 1 to 5 supply
      // the company, user, board, form settings and JoinPoint.
      return Conversions.intObject(BulletinIFImpl.updateIndependentBulletinBoard_aroundBody36((BulletinIFImpl)args[0], (Company)savedState[1], (User)savedState[2], (BulletinBoard)savedState[3], (FormSetting)savedState[4], (JoinPoint)savedState[5]));
    }
}
