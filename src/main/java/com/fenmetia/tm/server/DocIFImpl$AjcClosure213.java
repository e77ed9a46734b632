/*
 * Captures the arguments of updateHasDocFlag and, on run, calls
 * DocIFImpl.updateHasDocFlag_aroundBody212 with them, then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure213 extends AroundClosure {
   public DocIFImpl$AjcClosure213(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // Every value comes from state: two DocIFImpl instances, three ints unboxed from slots two
       // to four, a boolean from slot five and the JoinPoint.
       DocIFImpl.
       
          updateHasDocFlag_aroundBody212((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.server.DocIFImpl) state[1], 
       Conversions.intValue(state[2]), 
       Conversions.intValue(state[3]), 
       Conversions.intValue(state[4]), 
       Conversions.booleanValue(state[5]), (org.aspectj.lang.JoinPoint) state[6]
       );
       return null;
   }
}
