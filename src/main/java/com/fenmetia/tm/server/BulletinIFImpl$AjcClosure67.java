/*
 * Lets AspectJ around advice proceed into updateBulletinPost_aroundBody66 and boxes the int it
 * returns.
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

public class BulletinIFImpl$AjcClosure67 extends AroundClosure 
{
    public BulletinIFImpl$AjcClosure67(Object[] args) {
      // The state array is read by index in run, so its order must match the body's parameters.
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0]. Saved slots 1 to 6 supply the company, user, post,
      // form settings, uploaded file and JoinPoint.
      return Conversions.intObject(BulletinIFImpl.updateBulletinPost_aroundBody66((BulletinIFImpl)args[0], (Company)savedState[1], (User)savedState[2], (BulletinPostBase)savedState[3], (FormSetting)savedState[4], (UploadedFile)savedState[5], (JoinPoint)savedState[6]));
    }
}
