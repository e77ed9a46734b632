/*
 * Holds 29 values that run forwards to DocIFImpl.createDocTemplate_aroundBody48, boxing its int
 * result with Conversions.intObject so run can return it as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure49 extends AroundClosure {

   public DocIFImpl$AjcClosure49(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The receiver is read from state[0], and the layout after it matches the closure for
      // aroundBody46: User at 1, Company at 2, ints at 3 to 6, 8 to 10 and 23 to 25, a List at 20,
      // Strings elsewhere. Reading index 28 means the array needs at least 29 entries, or an
      // ArrayIndexOutOfBoundsException follows.
      return Conversions.intObject(DocIFImpl.createDocTemplate_aroundBody48(
              (DocIFImpl)state[0],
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
