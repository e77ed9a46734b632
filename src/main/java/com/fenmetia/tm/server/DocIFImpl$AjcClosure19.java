/*
 * Captures the arguments of createProjMsg and, on run, hands them to
 * DocIFImpl.createProjMsg_aroundBody18, boxing the int it returns so run can give back an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure19 extends AroundClosure {
   public DocIFImpl$AjcClosure19(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // The receiver is args[0] rather than state[0]; state slots three and four hold boxed ints
       // that are unboxed before the call, and slot seven carries the JoinPoint.
       return 
       
       Conversions.
       
          intObject(
       
       DocIFImpl.
       
          createProjMsg_aroundBody18((com.fenmetia.tm.server.DocIFImpl) args[0], (com.fenmetia.tm.data.User) state[1], (com.fenmetia.tm.data.Company) state[2], 
       Conversions.intValue(state[3]), 
       Conversions.intValue(state[4]), (com.fenmetia.framework.servlet.FormSetting) state[5], (com.fenmetia.tm.server.ProjectPath) state[6], (org.aspectj.lang.JoinPoint) state[7]
       ));
   }
}
