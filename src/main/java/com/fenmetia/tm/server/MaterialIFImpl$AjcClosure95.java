/*
 * Lets around advice proceed into createMaterial with the target, int, user, resource bundle,
 * instance and join point all read from captured state, ignoring the args passed to run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure95 extends AroundClosure {
   public MaterialIFImpl$AjcClosure95(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // The int result is boxed with Conversions.intObject so the advice receives it as an Object.
      return Conversions.intObject(MaterialIFImpl.createMaterial_aroundBody94((MaterialIFImpl)captured[0], Conversions.intValue(captured[1]), (User)captured[2], (CtuResourceBundle)captured[3], (MaterialInstance)captured[4], (JoinPoint)captured[5]));
   }
}
