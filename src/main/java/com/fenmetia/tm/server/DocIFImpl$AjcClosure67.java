/*
 * Holds 44 values that run passes to DocIFImpl.updateSimpleDoc_aroundBody66 and returns null
 * afterwards.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure67 extends AroundClosure {

   /**
    * The array stored here is read back by fixed index in run, so its length must be at least 44
    * and its order must match the body's parameters.
    */
   public DocIFImpl$AjcClosure67(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // The layout matches the closure for aroundBody60: two DocIFImpl at 0 and 1, User, Company,
      // Project and Doc at 2 to 5, a boxed Integer at 10 passed through without unboxing, ints at
      // 7 to 9, 11 to 13, 25, 28, 36 and 38, String arrays at 29 and 30, a boolean at 31,
      // FormSetting at 37, Strings at 6, 14 to 24, 26, 27, 32 to 35 and 39 to 42, and the
      // JoinPoint at 43.
      DocIFImpl.updateSimpleDoc_aroundBody66(
              (DocIFImpl)state[0],
              (DocIFImpl)state[1],
              (User)state[2],
              (Company)state[3],
              (Project)state[4],
              (Doc)state[5],
              (String)state[6],
              (int)Conversions.intValue(state[7]),
              (int)Conversions.intValue(state[8]),
              (int)Conversions.intValue(state[9]),
              (Integer)state[10],
              (int)Conversions.intValue(state[11]),
              (int)Conversions.intValue(state[12]),
              (int)Conversions.intValue(state[13]),
              (String)state[14],
              (String)state[15],
              (String)state[16],
              (String)state[17],
              (String)state[18],
              (String)state[19],
              (String)state[20],
              (String)state[21],
              (String)state[22],
              (String)state[23],
              (String)state[24],
              (int)Conversions.intValue(state[25]),
              (String)state[26],
              (String)state[27],
              (int)Conversions.intValue(state[28]),
              (String[])state[29],
              (String[])state[30],
              (boolean)Conversions.booleanValue(state[31]),
              (String)state[32],
              (String)state[33],
              (String)state[34],
              (String)state[35],
              (int)Conversions.intValue(state[36]),
              (FormSetting)state[37],
              (int)Conversions.intValue(state[38]),
              (String)state[39],
              (String)state[40],
              (String)state[41],
              (String)state[42],
              (JoinPoint)state[43]
      );
      // No value from the body call is forwarded; run yields null.
      return null;

   }
}
