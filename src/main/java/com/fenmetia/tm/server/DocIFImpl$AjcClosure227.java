/*
 * Keeps the arguments of enableDocFlow and, on run, passes them to
 * DocIFImpl.enableDocFlow_aroundBody226, returning null afterwards.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure227 extends AroundClosure {
   public DocIFImpl$AjcClosure227(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver is args[0]; the user is state[1], slots two and three are unboxed to int,
       // and slot four is the JoinPoint.
       DocIFImpl.
       
          enableDocFlow_aroundBody226((com.fenmetia.tm.server.DocIFImpl) args[0], (com.fenmetia.tm.data.User) state[1], 
       Conversions.intValue(state[2]), 
       Conversions.intValue(state[3]), (org.aspectj.lang.JoinPoint) state[4]
       );
       return null;
   }
}
