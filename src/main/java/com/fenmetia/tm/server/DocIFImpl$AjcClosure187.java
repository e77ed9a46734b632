/*
 * Stores the arguments for recording a file download and, on run, calls
 * DocIFImpl.createFileDownloadLog_aroundBody186, returning its int result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure187 extends AroundClosure {
   public DocIFImpl$AjcClosure187(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // Every value, the receiver in slot zero included, comes from state; the array passed to
       // run is not read at all.
       return 
       
       Conversions.
       
          intObject(
       
       DocIFImpl.
       
          createFileDownloadLog_aroundBody186((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.data.Company) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Doc) state[3], (org.aspectj.lang.JoinPoint) state[4]
       ));
   }
}
