/*
 * Holds the arguments of a deleteEstimateResourceUsages call for around advice; run reads the
 * state array filled by the constructor and passes each slot, cast to its type, to the static
 * body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure59 extends AroundClosure {
   public ResourceWIF$AjcClosure59(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The casts must follow the order in which the six slots were filled, or a
      // ClassCastException is thrown; the args parameter of run is not read here.
      ResourceWIF.deleteEstimateResourceUsages_aroundBody58((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (Company)closureState[2], Conversions.intValue(closureState[3]), (FormSetting)closureState[4], (JoinPoint)closureState[5]);
      return null;
   }
}
