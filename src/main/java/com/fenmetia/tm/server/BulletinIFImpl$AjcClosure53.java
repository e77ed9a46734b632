/*
 * Lets AspectJ around advice proceed into createPostReply_aroundBody52 and boxes its int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure53 extends AroundClosure 
{
    /**
     * The array becomes the closure's state, which run reads slot by slot in the body's parameter
     * order.
     */
    public BulletinIFImpl$AjcClosure53(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0]. Saved slots 3 and 4 are unboxed to int, between the
      // user and the form settings, uploaded file and JoinPoint.
      return Conversions.intObject(BulletinIFImpl.createPostReply_aroundBody52((BulletinIFImpl)args[0], (Company)savedState[1], (User)savedState[2], Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), (FormSetting)savedState[5], (UploadedFile)savedState[6], (JoinPoint)savedState[7]));
    }
}
