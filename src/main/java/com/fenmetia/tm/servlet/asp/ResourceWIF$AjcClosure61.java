/*
 * Lets around advice resume a reportTimeReportsByUser call: the constructor keeps the fourteen
 * captured values in the state array, and run casts them back and forwards them to the static
 * body, returning null.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure61 extends AroundClosure {
   public ResourceWIF$AjcClosure61(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slots 4 and 12 both hold a User and slots 10 and 11 both a CtuDate, so swapping either
      // pair would still compile but route values into the wrong parameters; slots 8 and 9 are
      // boxed ints unwrapped by Conversions.intValue.
      ResourceWIF.reportTimeReportsByUser_aroundBody60((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (Company)closureState[2], (CtuResourceBundle)closureState[3], (User)closureState[4], (List)closureState[5], (Map)closureState[6], (FormSetting)closureState[7], Conversions.intValue(closureState[8]), Conversions.intValue(closureState[9]), (CtuDate)closureState[10], (CtuDate)closureState[11], (User)closureState[12], (JoinPoint)closureState[13]);
      return null;
   }
}
