/*
 * Captures the arguments of updateHasDocFlag and, on run, calls
 * DocIFImpl.updateHasDocFlag_aroundBody214 with them, then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure215 extends AroundClosure {
   public DocIFImpl$AjcClosure215(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // Slots zero and one each carry a DocIFImpl, slots two to four are unboxed to int and slot
       // five to boolean; run ignores its own array.
       DocIFImpl.
       
          updateHasDocFlag_aroundBody214((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.server.DocIFImpl) state[1], 
       Conversions.intValue(state[2]), 
       Conversions.intValue(state[3]), 
       Conversions.intValue(state[4]), 
       Conversions.booleanValue(state[5]), (org.aspectj.lang.JoinPoint) state[6]
       );
       return null;
   }
}
