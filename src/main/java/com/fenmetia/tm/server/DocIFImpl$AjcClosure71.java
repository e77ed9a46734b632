/*
 * Holds an array of values that run passes to DocIFImpl.updateProjCodoc_aroundBody70, then returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure71 extends AroundClosure {

   public DocIFImpl$AjcClosure71(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver is read from state[0]; ProjectPath, User, Company, a String, the Doc,
      // FormSetting, four Strings and the JoinPoint follow at 1 to 11, so the array needs twelve
      // entries.
      DocIFImpl.updateProjCodoc_aroundBody70(
              (DocIFImpl)state[0],
              (ProjectPath)state[1],
              (User)state[2],
              (Company)state[3],
              (String)state[4],
              (Doc)state[5],
              (FormSetting)state[6],
              (String)state[7],
              (String)state[8],
              (String)state[9],
              (String)state[10],
              (JoinPoint)state[11]
      );
      return null;

   }
}
