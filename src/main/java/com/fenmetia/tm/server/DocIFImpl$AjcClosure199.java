/*
 * Stores the arguments of updateSubCodoc and, on run, passes them to
 * DocIFImpl.updateSubCodoc_aroundBody198, returning null since that body yields no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure199 extends AroundClosure {
   public DocIFImpl$AjcClosure199(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // Slots zero and one both carry a DocIFImpl, then user, company, doc, form setting and the
       // JoinPoint; the args array is not read.
       DocIFImpl.
       
          updateSubCodoc_aroundBody198((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.server.DocIFImpl) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Company) state[3], (com.fenmetia.tm.data.Doc) state[4], (com.fenmetia.framework.servlet.FormSetting) state[5], (org.aspectj.lang.JoinPoint) state[6]
       );
       return null;
   }
}
