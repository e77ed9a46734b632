/*
 * Lets AspectJ around advice proceed into updateBulletinBoardAttr_aroundBody62 using only the
 * captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure63 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure63(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 is the instance, and slots 1 to 4 hold the company, board, form settings and
      // JoinPoint. Conversions.intObject boxes the int result.
      return Conversions.intObject(BulletinIFImpl.updateBulletinBoardAttr_aroundBody62((BulletinIFImpl)savedState[0], (Company)savedState[1], (BulletinBoard)savedState[2], (FormSetting)savedState[3], (JoinPoint)savedState[4]));
    }
}
