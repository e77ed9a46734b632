/*
 * Lets around advice proceed into createMaterialInstance using only captured state: two
 * MaterialIFImpl references, the instance, user, a StringBuilder, a boolean and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure97 extends AroundClosure {
   public MaterialIFImpl$AjcClosure97(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      // The captured boolean is unboxed for the call and the int result boxed with
      // Conversions.intObject for the caller.
      return Conversions.intObject(MaterialIFImpl.createMaterialInstance_aroundBody96((MaterialIFImpl)captured[0], (MaterialIFImpl)captured[1], (MaterialInstance)captured[2], (User)captured[3], (StringBuilder)captured[4], Conversions.booleanValue(captured[5]), (JoinPoint)captured[6]));
   }
}
