/*
 * Keeps the arguments of a batch document unlock and, when run is called, feeds them into
 * DocIFImpl.batchUnlockDoc_aroundBody180.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure181 extends AroundClosure {
   public DocIFImpl$AjcClosure181(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver is taken from run's own args[0], not from state, so state[0] is never read;
       // the body returns nothing, so run returns null.
       DocIFImpl.
       
          batchUnlockDoc_aroundBody180((com.fenmetia.tm.server.DocIFImpl) args[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.Project) state[2], (com.fenmetia.tm.data.User) state[3], (java.util.List) state[4], (org.aspectj.lang.JoinPoint) state[5]
       );
       return null;
   }
}
