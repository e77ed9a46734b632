/*
 * Holds an array of values that run passes to DocIFImpl.updateHasDocFlag_aroundBody50.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure51 extends AroundClosure {

   public DocIFImpl$AjcClosure51(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // Indexes 0 and 1 are both cast to DocIFImpl and fill the first two parameters; 2 to 4
      // become ints and 5 a boolean.
      DocIFImpl.updateHasDocFlag_aroundBody50(
              (DocIFImpl)state[0],
              (DocIFImpl)state[1],
              (int)Conversions.intValue(state[2]),
              (int)Conversions.intValue(state[3]),
              (int)Conversions.intValue(state[4]),
              (boolean)Conversions.booleanValue(state[5]),
              (JoinPoint)state[6]
      );
      // The body call's value is not passed on; run returns null.
      return null;

   }
}
