/*
 * Replays updateEquipmentSeqNos_aroundBody50 entirely from captured state and returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EquipmentIFImpl$AjcClosure51 extends AroundClosure {
   public EquipmentIFImpl$AjcClosure51(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      // Layout is instance, int, two raw Lists and the JoinPoint; these casts do not check the
      // Lists' element types.
      EquipmentIFImpl.updateEquipmentSeqNos_aroundBody50((EquipmentIFImpl)state[0], Conversions.intValue(state[1]), (List)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
