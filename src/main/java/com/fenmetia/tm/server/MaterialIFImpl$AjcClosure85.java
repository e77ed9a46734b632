/*
 * Lets around advice proceed into createMaterial, taking the target from the args passed to run
 * and the user, instance and join point from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure85 extends AroundClosure {
   public MaterialIFImpl$AjcClosure85(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // The int result is boxed with Conversions.intObject because run must return an Object.
      return Conversions.intObject(MaterialIFImpl.createMaterial_aroundBody84((MaterialIFImpl)args[0], (User)captured[1], (MaterialInstance)captured[2], (JoinPoint)captured[3]));
   }
}
