/*
 * Holds 42 values that run forwards to DocIFImpl.createSimpleDoc_aroundBody58, wrapping the int it
 * returns as an Object through Conversions.intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure59 extends AroundClosure {

   /**
    * The array given here becomes the state that run reads by fixed index, so its order must match
    * the body's parameter list.
    */
   public DocIFImpl$AjcClosure59(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver is state[0]; after it, User and Company sit at 1 and 2, ten ints at 3 to 12,
      // Strings at 13 to 17, ProjectPath at 18, Strings at 19 to 25, an int at 26, Strings at 27
      // and 28, an int at 29, String arrays at 30 and 31, booleans at 32 and 33, Strings at 34 and
      // 35, an int at 36, FormSetting at 37, an int at 38, Strings at 39 and 40 and the JoinPoint
      // at 41, so the array needs 42 entries.
      return Conversions.intObject(DocIFImpl.createSimpleDoc_aroundBody58(
              (DocIFImpl)state[0],
              (User)state[1],
              (Company)state[2],
              (int)Conversions.intValue(state[3]),
              (int)Conversions.intValue(state[4]),
              (int)Conversions.intValue(state[5]),
              (int)Conversions.intValue(state[6]),
              (int)Conversions.intValue(state[7]),
              (int)Conversions.intValue(state[8]),
              (int)Conversions.intValue(state[9]),
              (int)Conversions.intValue(state[10]),
              (int)Conversions.intValue(state[11]),
              (int)Conversions.intValue(state[12]),
              (String)state[13],
              (String)state[14],
              (String)state[15],
              (String)state[16],
              (String)state[17],
              (ProjectPath)state[18],
              (String)state[19],
              (String)state[20],
              (String)state[21],
              (String)state[22],
              (String)state[23],
              (String)state[24],
              (String)state[25],
              (int)Conversions.intValue(state[26]),
              (String)state[27],
              (String)state[28],
              (int)Conversions.intValue(state[29]),
              (String[])state[30],
              (String[])state[31],
              (boolean)Conversions.booleanValue(state[32]),
              (boolean)Conversions.booleanValue(state[33]),
              (String)state[34],
              (String)state[35],
              (int)Conversions.intValue(state[36]),
              (FormSetting)state[37],
              (int)Conversions.intValue(state[38]),
              (String)state[39],
              (String)state[40],
              (JoinPoint)state[41]
      ));
   }
}
