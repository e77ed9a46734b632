/*
 * Lets AspectJ around advice proceed into createBulletinPost_aroundBody48, reading every argument
 * from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure49 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure49(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 is the instance, and slots 1 to 5 hold the company, user, form settings, uploaded
      // file and a string. Slot 6 unboxes to boolean, and the int result is boxed.
      return Conversions.intObject(BulletinIFImpl.createBulletinPost_aroundBody48((BulletinIFImpl)savedState[0], (Company)savedState[1], (User)savedState[2], (FormSetting)savedState[3], (UploadedFile)savedState[4], (String)savedState[5], Conversions.booleanValue(savedState[6]), (JoinPoint)savedState[7]));
    }
}
