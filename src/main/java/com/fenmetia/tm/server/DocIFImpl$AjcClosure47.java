/*
 * Holds 29 values that run forwards to DocIFImpl.createDocTemplate_aroundBody46, boxing the int it
 * returns with Conversions.intObject because run must return an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure47 extends AroundClosure {

   public DocIFImpl$AjcClosure47(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver comes from args[0]; stored indexes 1 to 28 map one to one onto the remaining
      // parameters, with ints at 3 to 6, 8 to 10 and 23 to 25, a raw List at 20, Strings at the
      // other slots and the JoinPoint at 28. Adding a parameter to the body shifts each later
      // index, so this list must change with it.
      return Conversions.intObject(DocIFImpl.createDocTemplate_aroundBody46(
              (DocIFImpl)args[0],
              (User)state[1],
              (Company)state[2],
              (int)Conversions.intValue(state[3]),
              (int)Conversions.intValue(state[4]),
              (int)Conversions.intValue(state[5]),
              (int)Conversions.intValue(state[6]),
              (String)state[7],
              (int)Conversions.intValue(state[8]),
              (int)Conversions.intValue(state[9]),
              (int)Conversions.intValue(state[10]),
              (String)state[11],
              (String)state[12],
              (String)state[13],
              (String)state[14],
              (String)state[15],
              (String)state[16],
              (String)state[17],
              (String)state[18],
              (String)state[19],
              (List)state[20],
              (String)state[21],
              (String)state[22],
              (int)Conversions.intValue(state[23]),
              (int)Conversions.intValue(state[24]),
              (int)Conversions.intValue(state[25]),
              (String)state[26],
              (String)state[27],
              (JoinPoint)state[28]
      ));
   }
}
