/*
 * Holds an array of values that run forwards to DocIFImpl.createProjNotes_aroundBody4, boxing the
 * int result with Conversions.intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure5 extends AroundClosure {

   public DocIFImpl$AjcClosure5(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The array needs eight entries: the receiver at 0, User and Company at 1 and 2, ints at 3
      // and 4, then FormSetting, ProjectPath and the JoinPoint.
      return Conversions.intObject(DocIFImpl.createProjNotes_aroundBody4(
              (DocIFImpl)state[0],
              (User)state[1],
              (Company)state[2],
              (int)Conversions.intValue(state[3]),
              (int)Conversions.intValue(state[4]),
              (FormSetting)state[5],
              (ProjectPath)state[6],
              (JoinPoint)state[7]
      ));
   }
}
