/*
 * Stores the arguments of updateUploadedFlag and, on run, feeds them into
 * DocIFImpl.updateUploadedFlag_aroundBody224, returning null since the body is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure225 extends AroundClosure {
   public DocIFImpl$AjcClosure225(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // All values come from state, the receiver in slot zero, followed by company, project, a
       // CtuResourceBundle, two ints unboxed from slots four and five, a String and the JoinPoint.
       DocIFImpl.
       
          updateUploadedFlag_aroundBody224((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.Project) state[2], 
       (com.fenmetia.framework.common.CtuResourceBundle) state[3], 
       Conversions.intValue(state[4]), 
       Conversions.intValue(state[5]), (java.lang.String) state[6], (org.aspectj.lang.JoinPoint) state[7]
       );
       return null;
   }
}
