/*
 * Lets AspectJ around advice proceed into updateBulletinPost_aroundBody68, reading every argument
 * from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure69 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure69(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 is the instance, and slots 1 to 6 give the company, user, post, form settings,
      // uploaded file and JoinPoint. Run's args is not read, and the int result is boxed as an
      // Object.
      return Conversions.intObject(BulletinIFImpl.updateBulletinPost_aroundBody68((BulletinIFImpl)savedState[0], (Company)savedState[1], (User)savedState[2], (BulletinPostBase)savedState[3], (FormSetting)savedState[4], (UploadedFile)savedState[5], (JoinPoint)savedState[6]));
    }
}
