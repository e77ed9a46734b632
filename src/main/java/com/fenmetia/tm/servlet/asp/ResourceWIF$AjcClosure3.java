/*
 * Wraps a changeExtDirectedOrgAndBy call so around advice can run it later from six stored values,
 * receiver first and join point last.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure3 extends AroundClosure {

   public ResourceWIF$AjcClosure3(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 3 is a String between the company and the user.
      ResourceWIF.changeExtDirectedOrgAndBy_aroundBody2((ResourceWIF)state[0], (ResourceIFImpl)state[1], (Company)state[2], (String)state[3], (User)state[4], (JoinPoint)state[5]);
      return null;
   }
}
