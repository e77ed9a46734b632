/*
 * Keeps the forty-three arguments of createSimpleDoc and, on run, passes them in slot order to
 * DocIFImpl.createSimpleDoc_aroundBody196, boxing the int it returns. Slots zero and one both hold
 * a DocIFImpl, slot two the user, slot three the company and slot forty-two the JoinPoint; the
 * array given to run is not read.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure197 extends AroundClosure {
   public DocIFImpl$AjcClosure197(Object[] args) {
   	super(args);
   }

   @Override
   public Object run(Object[] args) {
       Object[] state = ((Object[]) (this).state);
       // Each slot must hold the type its conversion expects: ints in slots four to thirteen, 27,
       // 30, 37 and 39, booleans in 33 and 34, string arrays in 31 and 32, the ProjectPath in 19,
       // the FormSetting in 38 and strings in the rest; a wrong reference type fails its cast with
       // ClassCastException.
       return 
       
       Conversions.
       
          intObject(
       
       DocIFImpl.
       
          createSimpleDoc_aroundBody196((com.fenmetia.tm.server.DocIFImpl) state[0], (com.fenmetia.tm.server.DocIFImpl) state[1], (com.fenmetia.tm.data.User) state[2], (com.fenmetia.tm.data.Company) state[3], 
       Conversions.intValue(state[4]), 
       Conversions.intValue(state[5]), 
       Conversions.intValue(state[6]), 
       Conversions.intValue(state[7]), 
       Conversions.intValue(state[8]), 
       Conversions.intValue(state[9]), 
       Conversions.intValue(state[10]), 
       Conversions.intValue(state[11]), 
       Conversions.intValue(state[12]), 
       Conversions.intValue(state[13]), (java.lang.String) state[14], (java.lang.String) state[15], (java.lang.String) state[16], (java.lang.String) state[17], (java.lang.String) state[18], (com.fenmetia.tm.server.ProjectPath) state[19], (java.lang.String) state[20], (java.lang.String) state[21], (java.lang.String) state[22], (java.lang.String) state[23], (java.lang.String) state[24], (java.lang.String) state[25], (java.lang.String) state[26], 
       Conversions.intValue(state[27]), (java.lang.String) state[28], (java.lang.String) state[29], 
       Conversions.intValue(state[30]), (java.lang.String[]) state[31], (java.lang.String[]) state[32], 
       Conversions.booleanValue(state[33]), 
       Conversions.booleanValue(state[34]), (java.lang.String) state[35], (java.lang.String) state[36], 
       Conversions.intValue(state[37]), (com.fenmetia.framework.servlet.FormSetting) state[38], 
       Conversions.intValue(state[39]), (java.lang.String) state[40], (java.lang.String) state[41], (org.aspectj.lang.JoinPoint) state[42]
       ));
   }
}
