/*
 * Carries a sortSkillLevel call for around advice: receiver, service, list, form setting, user and
 * join point, unpacked by run in that order.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceWIF$AjcClosure35 extends AroundClosure {

   public ResourceWIF$AjcClosure35(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Here the list comes before the form setting, unlike the create and update closures.
      ResourceWIF.sortSkillLevel_aroundBody34((ResourceWIF)state[0], (ResourceIFImpl)state[1], (List)state[2], (FormSetting)state[3], (User)state[4], (JoinPoint)state[5]);
      return null;
   }
}
