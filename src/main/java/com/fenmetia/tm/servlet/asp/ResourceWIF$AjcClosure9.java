/*
 * Lets around advice resume a movePersonnels call: the constructor stores the captured values in
 * the state array, and run casts them back and calls the static body.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure9 extends AroundClosure {
   public ResourceWIF$AjcClosure9(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // Slots 3 and 4 both hold an OrganizationBase, so swapping them would still compile while
      // passing each organization into the other's parameter; slot 5 is a boxed int.
      ResourceWIF.movePersonnels_aroundBody8((ResourceWIF)closureState[0], (ResourceIFImpl)closureState[1], (List)closureState[2], (OrganizationBase)closureState[3], (OrganizationBase)closureState[4], Conversions.intValue(closureState[5]), (Company)closureState[6], (User)closureState[7], (JoinPoint)closureState[8]);
      return null;
   }
}
