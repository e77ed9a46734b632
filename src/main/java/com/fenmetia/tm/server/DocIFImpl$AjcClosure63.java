/*
 * Holds an array of values that run passes to DocIFImpl.updateProjNotes_aroundBody62.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure63 extends AroundClosure {

   public DocIFImpl$AjcClosure63(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver is args[0] from run's argument array; ProjectPath, User, Company, Doc,
      // FormSetting and the JoinPoint follow at stored indexes 1 to 6, each a plain cast with no
      // unboxing.
      DocIFImpl.updateProjNotes_aroundBody62(
              (DocIFImpl)args[0],
              (ProjectPath)state[1],
              (User)state[2],
              (Company)state[3],
              (Doc)state[4],
              (FormSetting)state[5],
              (JoinPoint)state[6]
      );
      // run returns null rather than a body result.
      return null;

   }
}
