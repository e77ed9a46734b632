/*
 * Holds an array of values that run passes to DocIFImpl.updateProjNotes_aroundBody64.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure65 extends AroundClosure {

   public DocIFImpl$AjcClosure65(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver comes from state[0], so the constructor's array fixes the target;
      // ProjectPath, User, Company, Doc, FormSetting and the JoinPoint follow at 1 to 6.
      DocIFImpl.updateProjNotes_aroundBody64(
              (DocIFImpl)state[0],
              (ProjectPath)state[1],
              (User)state[2],
              (Company)state[3],
              (Doc)state[4],
              (FormSetting)state[5],
              (JoinPoint)state[6]
      );
      // Null is returned since nothing from the body call is passed on.
      return null;

   }
}
