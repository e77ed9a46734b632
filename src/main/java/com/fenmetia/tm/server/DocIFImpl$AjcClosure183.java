/*
 * Keeps the arguments of a batch document unlock and, when run is called, passes every one of
 * them, receiver included, to DocIFImpl.batchUnlockDoc_aroundBody182.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure183 extends AroundClosure {
   public DocIFImpl$AjcClosure183(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // All six values come from state, so the array given to run is ignored; each slot must hold
       // the type its cast names, with the JoinPoint last.
       DocIFImpl.
       
          batchUnlockDoc_aroundBody182((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.Project) state[2], (com.fenmetia.tm.data.User) state[3], (java.util.List) state[4], (org.aspectj.lang.JoinPoint) state[5]
       );
       return null;
   }
}
