/*
 * Stores the arguments of updateSubCodoc and, on run, calls DocIFImpl.updateSubCodoc_aroundBody192
 * with them; run returns null because the body returns nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure193 extends AroundClosure {
   public DocIFImpl$AjcClosure193(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver is taken from args[0], while user, company, doc and form setting come from
       // state slots one to four.
       DocIFImpl.
       
          updateSubCodoc_aroundBody192((com.fenmetia.tm.server.DocIFImpl) args[0], (com.fenmetia.tm.data.User) state[1], (com.fenmetia.tm.data.Company) state[2], (com.fenmetia.tm.data.Doc) state[3], (com.fenmetia.framework.servlet.FormSetting) state[4], (org.aspectj.lang.JoinPoint) state[5]
       );
       return null;
   }
}
