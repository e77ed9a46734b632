/*
 * Defers a moveResourceCategory call; state carries the receiver, service, form setting, an int
 * boxed for storage and the join point.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.ResourceIFImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceWIF$AjcClosure31 extends AroundClosure {

   public ResourceWIF$AjcClosure31(Object[] args) {
      super(args);
   }

   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.intValue restores slot 3 to a primitive int before the static body is called.
      ResourceWIF.moveResourceCategory_aroundBody30((ResourceWIF)state[0], (ResourceIFImpl)state[1], (FormSetting)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
