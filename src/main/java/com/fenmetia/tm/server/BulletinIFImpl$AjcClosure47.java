/*
 * Lets AspectJ around advice proceed into createBulletinPost_aroundBody46 and boxes the int result
 * it produces.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure47 extends AroundClosure 
{
    /**
     * The state array is read by position, so it must follow the body's parameter order.
     */
    public BulletinIFImpl$AjcClosure47(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0]. State slots 1 to 5 supply the company, user, form
      // settings, uploaded file and a string, slot 6 is unboxed to boolean and slot 7 is the
      // JoinPoint.
      return Conversions.intObject(BulletinIFImpl.createBulletinPost_aroundBody46((BulletinIFImpl)args[0], (Company)savedState[1], (User)savedState[2], (FormSetting)savedState[3], (UploadedFile)savedState[4], (String)savedState[5], Conversions.booleanValue(savedState[6]), (JoinPoint)savedState[7]));
    }
}
