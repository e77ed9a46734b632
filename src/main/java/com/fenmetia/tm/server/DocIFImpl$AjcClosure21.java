/*
 * Stores the arguments of createProjMsg and, on run, calls DocIFImpl.createProjMsg_aroundBody20
 * with them, returning its int result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure21 extends AroundClosure {
   public DocIFImpl$AjcClosure21(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // All values come from state, the receiver in slot zero; slots three and four are unboxed
       // to int and slot seven is the JoinPoint, so run's own array is never read.
       return 
       
       Conversions.
       
          intObject(
       
       DocIFImpl.
       
          createProjMsg_aroundBody20((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.data.User) state[1], (com.fenmetia.tm.data.Company) state[2], 
       Conversions.intValue(state[3]), 
       Conversions.intValue(state[4]), (com.fenmetia.framework.servlet.FormSetting) state[5], (com.fenmetia.tm.server.ProjectPath) state[6], (org.aspectj.lang.JoinPoint) state[7]
       ));
   }
}
