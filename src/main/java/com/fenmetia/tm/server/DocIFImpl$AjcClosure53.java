/*
 * Holds an array of values that run passes in order to DocIFImpl.resequenceFolders_aroundBody52.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure53 extends AroundClosure {

   public DocIFImpl$AjcClosure53(Object[] state) {
      super(state);

   }

   public Object run(Object[] args) {
      Object state[] = (Object[]) this.state;
      // Indexes 0 and 1 both become DocIFImpl parameters, 2 to 4 are unboxed to int, and 5 holds
      // the JoinPoint.
      DocIFImpl.resequenceFolders_aroundBody52(
              (DocIFImpl)state[0],
              (DocIFImpl)state[1],
              (int)Conversions.intValue(state[2]),
              (int)Conversions.intValue(state[3]),
              (int)Conversions.intValue(state[4]),
              (JoinPoint)state[5]
      );
      // run hands back null instead of a result from the body call.
      return null;

   }
}
