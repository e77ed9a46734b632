/*
 * Lets AspectJ around advice proceed into createPostReply_aroundBody54 using only the captured
 * state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure55 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure55(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // Slot 0 supplies the instance, slots 1 and 2 the company and user, and slots 3 and 4 are
      // unboxed to int. The form settings, uploaded file and JoinPoint follow, and the int result
      // is boxed for run's Object return.
      return Conversions.intObject(BulletinIFImpl.createPostReply_aroundBody54((BulletinIFImpl)savedState[0], (Company)savedState[1], (User)savedState[2], Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), (FormSetting)savedState[5], (UploadedFile)savedState[6], (JoinPoint)savedState[7]));
    }
}
