/*
 * Packages an array of values as an AspectJ AroundClosure; running it passes them by position to
 * DocIFImpl.createProjFile_aroundBody38 and returns that call's result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure39 extends AroundClosure {

   public DocIFImpl$AjcClosure39(Object[] state) {
      super(state);

   }

   /**
    * Each value is cast by its index: the receiver is at 0, indexes 3 to 5 are unboxed to int, 10
    * and 11 to boolean, and the JoinPoint is at 12, so a wrong type at any slot throws
    * ClassCastException.
    */
   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      return DocIFImpl.createProjFile_aroundBody38(
              (DocIFImpl)state[0],
              (User)state[1],
              (Company)state[2],
              (int)Conversions.intValue(state[3]),
              (int)Conversions.intValue(state[4]),
              (int)Conversions.intValue(state[5]),
              (com.fenmetia.tm.server.file.UploadedFile)state[6],
              (FormSetting)state[7],
              (ProjectPath)state[8],
              (String)state[9],
              (boolean)Conversions.booleanValue(state[10]),
              (boolean)Conversions.booleanValue(state[11]),
              (JoinPoint)state[12]
      );
   }
}
