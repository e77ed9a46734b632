/*
 * Captures the arguments of updateCodoc and, on run, calls DocIFImpl.updateCodoc_aroundBody202
 * with them, returning that call's Object result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure203 extends AroundClosure {
   public DocIFImpl$AjcClosure203(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // All thirteen values come from state, starting with the receiver in slot zero and a Map in
       // slot one; slots four and five are unboxed ints and slots eight to eleven are strings.
       return 
       
       DocIFImpl.
       
          updateCodoc_aroundBody202((com.fenmetia.tm.server.DocIFImpl) state[0], (java.util.Map) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Company) state[3], 
       Conversions.intValue(state[4]), 
       Conversions.intValue(state[5]), (com.fenmetia.framework.servlet.FormSetting) state[6], (com.fenmetia.tm.server.ProjectPath) state[7], (java.lang.String) state[8], (java.lang.String) state[9], (java.lang.String) state[10], (java.lang.String) state[11], (org.aspectj.lang.JoinPoint) state[12]
       );
   }
}
