/*
 * Keeps the arguments of batchMoveDoc and, on run, passes them to
 * DocIFImpl.batchMoveDoc_aroundBody216; run returns null because the body returns nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure217 extends AroundClosure {
   public DocIFImpl$AjcClosure217(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // The receiver is args[0]; state supplies user, company, ProjectPath, FormSetting and two
       // Lists in slots one to six, with the JoinPoint in slot seven.
       DocIFImpl.
       
          batchMoveDoc_aroundBody216((com.fenmetia.tm.server.DocIFImpl) args[0], (com.fenmetia.tm.data.User) state[1], (com.fenmetia.tm.data.Company) state[2], (com.fenmetia.tm.server.ProjectPath) state[3], 
       (com.fenmetia.framework.servlet.FormSetting) state[4], (java.util.List) state[5], (java.util.List) state[6], (org.aspectj.lang.JoinPoint) state[7]
       );
       return null;
   }
}
