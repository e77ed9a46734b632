/*
 * Stores the arguments of updateUploadedFlag and, on run, feeds them into
 * DocIFImpl.updateUploadedFlag_aroundBody222, returning null since the body is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure223 extends AroundClosure {
   public DocIFImpl$AjcClosure223(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver comes from args[0]; state supplies company, project, a CtuResourceBundle,
       // two ints unboxed from slots four and five, a String and the JoinPoint.
       DocIFImpl.
       
          updateUploadedFlag_aroundBody222((com.fenmetia.tm.server.DocIFImpl) args[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.Project) state[2], 
       (com.fenmetia.framework.common.CtuResourceBundle) state[3], 
       Conversions.intValue(state[4]), 
       Conversions.intValue(state[5]), (java.lang.String) state[6], (org.aspectj.lang.JoinPoint) state[7]
       );
       return null;
   }
}
