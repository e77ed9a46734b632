/*
 * Keeps the arguments of updateDocCount and, on run, passes them to
 * DocIFImpl.updateDocCount_aroundBody204; the body is void, so run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure205 extends AroundClosure {
   public DocIFImpl$AjcClosure205(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver comes from args[0]; state slots one and two unbox to int, slots three and
       // five unbox to boolean, and slot four is the Doc.
       DocIFImpl.
       
          updateDocCount_aroundBody204((com.fenmetia.tm.server.DocIFImpl) args[0], 
       Conversions.intValue(state[1]), 
       Conversions.intValue(state[2]), 
       Conversions.booleanValue(state[3]), (com.fenmetia.tm.data.Doc) state[4], 
       Conversions.booleanValue(state[5]), (org.aspectj.lang.JoinPoint) state[6]
       );
       return null;
   }
}
