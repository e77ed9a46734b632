/*
 * Keeps the arguments of updateDocCount and, on run, passes them to
 * DocIFImpl.updateDocCount_aroundBody206, returning null since the body is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure207 extends AroundClosure {
   public DocIFImpl$AjcClosure207(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver is state[0]; slots one and two unbox to int, slots three and five to
       // boolean, slot four is the Doc and slot six the JoinPoint.
       DocIFImpl.
       
          updateDocCount_aroundBody206((com.fenmetia.tm.server.DocIFImpl) state[0], 
       Conversions.intValue(state[1]), 
       Conversions.intValue(state[2]), 
       Conversions.booleanValue(state[3]), (com.fenmetia.tm.data.Doc) state[4], 
       Conversions.booleanValue(state[5]), (org.aspectj.lang.JoinPoint) state[6]
       );
       return null;
   }
}
