/*
 * Captures a createPersionsUnderOrg call for around advice; unlike most of these closures, run
 * passes the static body's result back to the caller of proceed instead of returning null.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure81 extends AroundClosure {
   public ResourceWIF$AjcClosure81(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slot 7 is a boxed boolean unwrapped by Conversions.booleanValue and slot 9 a boxed int;
      // the three Lists in slots 2, 5 and 8 are told apart only by position.
      return ResourceWIF.createPersionsUnderOrg_aroundBody80((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (List)closureState[2], (User)closureState[3], (Company)closureState[4], (List)closureState[5], (Organization)closureState[6], Conversions.booleanValue(closureState[7]), (List)closureState[8], Conversions.intValue(closureState[9]), (OBSRoot)closureState[10], (JoinPoint)closureState[11]);
   }
}
