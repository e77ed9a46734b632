/*
 * Lets AspectJ around advice proceed into createBulletinAttachment_aroundBody42, taking every
 * argument from the state array, the instance included.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure43 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure43(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 is the instance and slots 3 to 6 unbox to int. Slots 7 and 8 are strings, slot 9 is
      // the uploaded file, slot 10 the form settings and slot 11 the JoinPoint.
      BulletinIFImpl.createBulletinAttachment_aroundBody42((BulletinIFImpl)savedState[0], (Company)savedState[1], (User)savedState[2], Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), Conversions.intValue(savedState[5]), Conversions.intValue(savedState[6]), (String)savedState[7], (String)savedState[8], (UploadedFile)savedState[9], (FormSetting)savedState[10], (JoinPoint)savedState[11]);
      // The body returns nothing, so the advice receives null.
      return null;
    }
}
