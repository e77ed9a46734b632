/*
 * Captures the arguments of a fetchSn call and, on run, passes all of them to
 * DocIFImpl.fetchSn_aroundBody190, returning its result as is.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure191 extends AroundClosure {
   public DocIFImpl$AjcClosure191(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // Only state is read: receiver, SnGeneratorIF, company, an int unboxed from slot three, the
       // doc, two strings and the JoinPoint, in that order.
       return 
       
       
       DocIFImpl.
       
          fetchSn_aroundBody190((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.server.SnGeneratorIF) state[1], (com.fenmetia.tm.data.Company) state[2], 
       Conversions.intValue(state[3]), (com.fenmetia.tm.data.Doc) state[4], (java.lang.String) state[5], (java.lang.String) state[6], (org.aspectj.lang.JoinPoint) state[7]
       );
   }
}
