/*
 * Keeps the arguments of batchMoveDoc and, on run, passes all of them to
 * DocIFImpl.batchMoveDoc_aroundBody218, returning null afterwards.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure219 extends AroundClosure {
   public DocIFImpl$AjcClosure219(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver is state[0], then user, company, ProjectPath, FormSetting, two Lists and the
       // JoinPoint; the array given to run is not used.
       DocIFImpl.
       
          batchMoveDoc_aroundBody218((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.data.User) state[1], (com.fenmetia.tm.data.Company) state[2], (com.fenmetia.tm.server.ProjectPath) state[3], 
       (com.fenmetia.framework.servlet.FormSetting) state[4], (java.util.List) state[5], (java.util.List) state[6], (org.aspectj.lang.JoinPoint) state[7]
       );
       return null;
   }
}
