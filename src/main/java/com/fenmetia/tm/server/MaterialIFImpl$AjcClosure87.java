/*
 * Lets around advice proceed into createMaterial with the target, user, instance and join point
 * all read from captured state, ignoring the args passed to run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure87 extends AroundClosure {
   public MaterialIFImpl$AjcClosure87(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // The int result is boxed with Conversions.intObject so it can travel back through the
      // advice as an Object.
      return Conversions.intObject(MaterialIFImpl.createMaterial_aroundBody86((MaterialIFImpl)captured[0], (User)captured[1], (MaterialInstance)captured[2], (JoinPoint)captured[3]));
   }
}
