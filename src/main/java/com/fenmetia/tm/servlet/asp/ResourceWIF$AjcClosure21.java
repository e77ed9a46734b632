/*
 * Carries a createResourceCategory call for around advice; run unpacks seven state slots and
 * passes them to the static body method, returning nothing of its own.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure21 extends AroundClosure {

   public ResourceWIF$AjcClosure21(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 4 is the only String argument, between the company and the user.
      ResourceWIF.createResourceCategory_aroundBody20((ResourceWIF)state[0], (ResourceIFImpl)state[1], (FormSetting)state[2], (Company)state[3], (String)state[4], (User)state[5], (JoinPoint)state[6]);
      return null;
   }
}
