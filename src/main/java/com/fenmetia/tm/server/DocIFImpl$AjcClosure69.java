/*
 * Holds an array of values that run passes to DocIFImpl.updateProjCodoc_aroundBody68, then returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure69 extends AroundClosure {

   public DocIFImpl$AjcClosure69(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver is args[0] from run's argument array; stored indexes 1 to 11 hold
      // ProjectPath, User, Company, a String, the Doc, FormSetting, four Strings and the
      // JoinPoint, all cast without unboxing, so a wrong type throws ClassCastException.
      DocIFImpl.updateProjCodoc_aroundBody68(
              (DocIFImpl)args[0],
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
