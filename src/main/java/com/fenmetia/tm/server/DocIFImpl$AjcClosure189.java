/*
 * Captures the arguments of a fetchSn call and, on run, forwards them to
 * DocIFImpl.fetchSn_aroundBody188, returning that body's result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure189 extends AroundClosure {
   public DocIFImpl$AjcClosure189(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // The receiver sits in state[0] and the SnGeneratorIF in state[1]; slot three is unboxed to
       // int, slots five and six are strings, and run's own array is unused.
       return 
       
       
       DocIFImpl.
       
          fetchSn_aroundBody188((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.server.SnGeneratorIF) state[1], (com.fenmetia.tm.data.Company) state[2], 
       Conversions.intValue(state[3]), (com.fenmetia.tm.data.Doc) state[4], (java.lang.String) state[5], (java.lang.String) state[6], (org.aspectj.lang.JoinPoint) state[7]
       );
   }
}
