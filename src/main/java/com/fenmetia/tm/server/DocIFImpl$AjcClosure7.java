/*
 * Holds an array of values that run passes to DocIFImpl.updateDocCount_aroundBody6.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Doc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure7 extends AroundClosure {

   public DocIFImpl$AjcClosure7(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // Indexes 0 and 1 are both DocIFImpl, 2 and 3 ints, 4 a boolean, 5 the Doc, 6 a boolean and
      // 7 the JoinPoint; the closure for aroundBody54 uses the same order.
      DocIFImpl.updateDocCount_aroundBody6(
              (DocIFImpl)state[0],
              (DocIFImpl)state[1],
              (int)Conversions.intValue(state[2]),
              (int)Conversions.intValue(state[3]),
              (boolean)Conversions.booleanValue(state[4]),
              (Doc)state[5],
              (boolean)Conversions.booleanValue(state[6]),
              (JoinPoint)state[7]
      );
      // Nothing from the body call is handed back, so run returns null.
      return null;

   }
}
