/*
 * Captures the arguments of updateCodoc and, on run, calls DocIFImpl.updateCodoc_aroundBody200
 * with them, returning its Object result without any conversion.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure201 extends AroundClosure {
   public DocIFImpl$AjcClosure201(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // The receiver is args[0]; state[1] is a Map, slots two and three are user and company,
       // slots four and five are unboxed to int, then come FormSetting, ProjectPath, four strings
       // in slots eight to eleven and the JoinPoint in slot twelve.
       return 
       
       DocIFImpl.
       
          updateCodoc_aroundBody200((com.fenmetia.tm.server.DocIFImpl) args[0], (java.util.Map) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Company) state[3], 
       Conversions.intValue(state[4]), 
       Conversions.intValue(state[5]), (com.fenmetia.framework.servlet.FormSetting) state[6], (com.fenmetia.tm.server.ProjectPath) state[7], (java.lang.String) state[8], (java.lang.String) state[9], (java.lang.String) state[10], (java.lang.String) state[11], (org.aspectj.lang.JoinPoint) state[12]
       );
   }
}
