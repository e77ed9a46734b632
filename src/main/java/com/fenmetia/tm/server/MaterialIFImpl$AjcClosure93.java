/*
 * Lets around advice proceed into createMaterial, taking the target from the args passed to run
 * and the int, user, resource bundle, instance and join point from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure93 extends AroundClosure {
   public MaterialIFImpl$AjcClosure93(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // The captured int is unboxed for the call and the int result boxed again, since run must
      // return an Object.
      return Conversions.intObject(MaterialIFImpl.createMaterial_aroundBody92((MaterialIFImpl)args[0], Conversions.intValue(captured[1]), (User)captured[2], (CtuResourceBundle)captured[3], (MaterialInstance)captured[4], (JoinPoint)captured[5]));
   }
}
