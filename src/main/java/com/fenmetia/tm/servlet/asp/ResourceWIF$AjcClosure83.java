/*
 * Lets around advice resume a createRcOrSlUnderHRBS call: the constructor stores the twelve
 * captured values and run casts them back in slot order and calls the static body, returning null.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure83 extends AroundClosure {
   public ResourceWIF$AjcClosure83(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The StringBuilder in slot 9 is the very object that was captured, so any text the body
      // appends stays visible through every other reference to it; slot 6 is a boxed boolean and
      // slot 10 a boxed int.
      ResourceWIF.createRcOrSlUnderHRBS_aroundBody82((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (Map)closureState[2], (User)closureState[3], (Company)closureState[4], (List)closureState[5], Conversions.booleanValue(closureState[6]), (HRBSRoot)closureState[7], (CtuResourceBundle)closureState[8], (StringBuilder)closureState[9], Conversions.intValue(closureState[10]), (JoinPoint)closureState[11]);
      return null;
   }
}
