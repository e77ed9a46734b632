/*
 * Holds 42 values that run forwards to DocIFImpl.createSimpleDoc_aroundBody56, boxing the int it
 * returns with Conversions.intObject so it fits run's Object return type.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure57 extends AroundClosure {

   public DocIFImpl$AjcClosure57(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver comes from args[0], the array handed to run; from the stored state, ints sit
      // at 3 to 12, 26, 29, 36 and 38, Strings at 13 to 17, 19 to 25, 27, 28, 34, 35, 39 and 40,
      // ProjectPath at 18, String arrays at 30 and 31, booleans at 32 and 33, FormSetting at 37
      // and the JoinPoint at 41. Many neighbouring slots share a type, so an index shifted by one
      // can still cast cleanly while feeding a value into the wrong parameter.
      return Conversions.intObject(DocIFImpl.createSimpleDoc_aroundBody56(
              (DocIFImpl)args[0],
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
