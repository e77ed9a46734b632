/*
 * Stores the arguments of updateSubCodoc and, on run, calls DocIFImpl.updateSubCodoc_aroundBody194
 * with them, then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure195 extends AroundClosure {
   public DocIFImpl$AjcClosure195(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // All values come from state, the receiver from slot zero, so the array handed to run is
       // unused.
       DocIFImpl.
       
          updateSubCodoc_aroundBody194((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.data.User) state[1], (com.fenmetia.tm.data.Company) state[2], (com.fenmetia.tm.data.Doc) state[3], (com.fenmetia.framework.servlet.FormSetting) state[4], (org.aspectj.lang.JoinPoint) state[5]
       );
       return null;
   }
}
