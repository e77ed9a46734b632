/*
 * Lets around advice resume an editReserveResourceUsages call: the constructor keeps the thirteen
 * captured values and run casts them back, in slot order, into the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure75 extends AroundClosure {
   public ResourceWIF$AjcClosure75(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slots 6, 7, 8 and 10 are all Maps with the CtuResourceBundle between them in slot 9, so
      // the raw casts cannot catch a misordered Map; slots 3 to 5 are boxed ints.
      ResourceWIF.editReserveResourceUsages_aroundBody74((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (Company)closureState[2], Conversions.intValue(closureState[3]), Conversions.intValue(closureState[4]), Conversions.intValue(closureState[5]), (Map)closureState[6], (Map)closureState[7], (Map)closureState[8], (CtuResourceBundle)closureState[9], (Map)closureState[10], (FormSetting)closureState[11], (JoinPoint)closureState[12]);
      return null;
   }
}
