/*
 * Holds an updateNormalResourceCategory call so that around advice can resume it; its two numeric
 * arguments travel boxed in the state array.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure23 extends AroundClosure {

   public ResourceWIF$AjcClosure23(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.floatValue turns slots 4 and 5 back into primitive floats, in the same order
      // the body declares them.
      ResourceWIF.updateNormalResourceCategory_aroundBody22((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], (User)state[3], Conversions.floatValue(state[4]), Conversions.floatValue(state[5]), (JoinPoint)state[6]);
      return null;
   }
}
