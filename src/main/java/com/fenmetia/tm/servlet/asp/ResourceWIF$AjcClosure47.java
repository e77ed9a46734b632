/*
 * Defers a createHrbsResource call; unlike the other closures here that take both, the user comes
 * before the form setting, followed by two boxed ints and the join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure47 extends AroundClosure {

   public ResourceWIF$AjcClosure47(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 4 and 5 are unboxed with Conversions.intValue.
      ResourceWIF.createHrbsResource_aroundBody46((ResourceWIF)state[0], (ResourceIFImpl)state[1], (User)state[2], (FormSetting)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint)state[6]);
      return null;
   }
}
