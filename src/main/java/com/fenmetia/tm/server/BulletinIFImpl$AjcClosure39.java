/*
 * Lets AspectJ around advice proceed into updateIndependentBulletinBoard_aroundBody38, reading the
 * instance and all other arguments from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure39 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure39(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 supplies the instance, while slots 1 to 5 hold the company, user, board, form
      // settings and JoinPoint. Run's args is not used, and the int result is boxed.
      return Conversions.intObject(BulletinIFImpl.updateIndependentBulletinBoard_aroundBody38((BulletinIFImpl)savedState[0], (Company)savedState[1], (User)savedState[2], (BulletinBoard)savedState[3], (FormSetting)savedState[4], (JoinPoint)savedState[5]));
    }
}
