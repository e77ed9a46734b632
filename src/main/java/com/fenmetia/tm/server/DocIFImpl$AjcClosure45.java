/*
 * Holds an array of values that run forwards to DocIFImpl.reloadProjFile_aroundBody44, returning
 * that call's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure45 extends AroundClosure {

   public DocIFImpl$AjcClosure45(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // Here the receiver is read from state[0], so the array given to the constructor fixes the
      // target; index 5 is the single slot unboxed to int, and the JoinPoint sits at index 9.
      return DocIFImpl.reloadProjFile_aroundBody44(
              (DocIFImpl)state[0],
              (ProjectPath)state[1],
              (User)state[2],
              (Company)state[3],
              (Doc)state[4],
              (int)Conversions.intValue(state[5]),
              (com.fenmetia.tm.server.file.UploadedFile)state[6],
              (FormSetting)state[7],
              (String)state[8],
              (JoinPoint)state[9]
      );
   }
}
