/*
 * Stores the arguments for recording a file download and, on run, calls
 * DocIFImpl.createFileDownloadLog_aroundBody184, boxing the int it returns so run can return an
 * Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure185 extends AroundClosure {
   public DocIFImpl$AjcClosure185(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // The receiver comes from args[0], while company, user and doc are read from state slots
       // one to three.
       return 
       
       Conversions.
       
          intObject(
       
       DocIFImpl.
       
          createFileDownloadLog_aroundBody184((com.fenmetia.tm.server.DocIFImpl) args[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Doc) state[3], (org.aspectj.lang.JoinPoint) state[4]
       ));
   }
}
