/*
 * Lets AspectJ around advice proceed into updateBulletinBoardAttr_aroundBody60 and boxes its int
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure61 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure61(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0], while saved slots 1 to 4 give the company, board,
      // form settings and JoinPoint. State slot 0 is not read.
      return Conversions.intObject(BulletinIFImpl.updateBulletinBoardAttr_aroundBody60((BulletinIFImpl)args[0], (Company)savedState[1], (BulletinBoard)savedState[2], (FormSetting)savedState[3], (JoinPoint)savedState[4]));
    }
}
