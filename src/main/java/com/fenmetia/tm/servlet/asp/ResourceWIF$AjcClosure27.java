/*
 * Resumes a deleteResourceCatgory call for around advice, using the same six-slot layout as the
 * updateResourceCategory closure: receiver, service, form setting, company, user, join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure27 extends AroundClosure {

   public ResourceWIF$AjcClosure27(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      ResourceWIF.deleteResourceCatgory_aroundBody26((ResourceWIF)state[0], (ResourceIFImpl)state[1], (FormSetting)state[2], (Company)state[3], (User)state[4], (JoinPoint)state[5]);
      // The body is void, so run hands null back to the advice.
      return null;
   }
}
