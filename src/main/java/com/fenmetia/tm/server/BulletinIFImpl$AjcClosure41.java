/*
 * Lets AspectJ around advice proceed into createBulletinAttachment_aroundBody40, a body with no
 * return value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BulletinIFImpl$AjcClosure41 extends AroundClosure 
{
    /**
     * The state array must hold twelve entries in the body's parameter order.
     */
    public BulletinIFImpl$AjcClosure41(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      Object[] savedState = this.state;
      // The instance comes from run's args[0]. Saved slots 3 to 6 are unboxed to int, and slots 7
      // and 8 are strings, followed by the uploaded file, the form settings and the JoinPoint.
      BulletinIFImpl.createBulletinAttachment_aroundBody40((BulletinIFImpl)args[0], (Company)savedState[1], (User)savedState[2], Conversions.intValue(savedState[3]), Conversions.intValue(savedState[4]), Conversions.intValue(savedState[5]), Conversions.intValue(savedState[6]), (String)savedState[7], (String)savedState[8], (UploadedFile)savedState[9], (FormSetting)savedState[10], (JoinPoint)savedState[11]);
      // Because the body is void, run returns null to the advice.
      return null;
    }
}
