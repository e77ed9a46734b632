/*
 * Stores the arguments of moveDoc and, on run, feeds them into DocIFImpl.moveDoc_aroundBody208,
 * returning null because that body produces no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure209 extends AroundClosure {
   public DocIFImpl$AjcClosure209(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       
       // Two DocIFImpl instances sit in slots zero and one, followed by user, company, project,
       // doc, form setting and ProjectPath; slot eight is unboxed to int, slot nine is the
       // JoinPoint, and run's array is unused.
       DocIFImpl.
       
          moveDoc_aroundBody208((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.server.DocIFImpl) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Company) state[3], (com.fenmetia.tm.data.Project) state[4], (com.fenmetia.tm.data.Doc) state[5], (com.fenmetia.framework.servlet.FormSetting) state[6], (com.fenmetia.tm.server.ProjectPath) state[7], 
       Conversions.intValue(state[8]), (org.aspectj.lang.JoinPoint) state[9]
       );
       return null;
   }
}
