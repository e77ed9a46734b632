/*
 * Lets AspectJ around advice proceed into createBulletinAttachment_aroundBody64 from a
 * thirteen-slot state array whose slots 0 and 1 both hold BulletinIFImpl instances.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure65 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure65(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The company and user are in slots 2 and 3, and slots 4 to 7 are unboxed to int. Slots 8
      // and 9 are strings, slot 10 the uploaded file, slot 11 the form settings and slot 12 the
      // JoinPoint.
      BulletinIFImpl.createBulletinAttachment_aroundBody64((BulletinIFImpl)savedState[0], (BulletinIFImpl)savedState[1], (Company)savedState[2], (User)savedState[3], Conversions.intValue(savedState[4]), Conversions.intValue(savedState[5]), Conversions.intValue(savedState[6]), Conversions.intValue(savedState[7]), (String)savedState[8], (String)savedState[9], (UploadedFile)savedState[10], (FormSetting)savedState[11], (JoinPoint)savedState[12]);
      // Because the body is void, the advice gets null.
      return null;
    }
}
