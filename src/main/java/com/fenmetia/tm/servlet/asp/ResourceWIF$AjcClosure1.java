/*
 * Holds the receiver, service, arguments and join point of one createPersonnels call in the
 * inherited state array, so around advice can resume the call later through run.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure1 extends AroundClosure {

   public ResourceWIF$AjcClosure1(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The int result is boxed with Conversions.intObject because run must return an Object.
      return Conversions.intObject(ResourceWIF.createPersonnels_aroundBody0((ResourceWIF)state[0], (ResourceIFImpl)state[1], (FormSetting)state[2], (Company)state[3], (User)state[4], (OrganizationBase)state[5], Conversions.intValue(state[6]), (JoinPoint)state[7]));
   }
}
