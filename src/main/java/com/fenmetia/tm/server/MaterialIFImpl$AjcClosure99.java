/*
 * Lets around advice proceed into updateBomItemRelationship with two MaterialIFImpl references,
 * the instance, an int and the join point, all read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure99 extends AroundClosure {
   public MaterialIFImpl$AjcClosure99(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      MaterialIFImpl.updateBomItemRelationship_aroundBody98((MaterialIFImpl)captured[0], (MaterialIFImpl)captured[1], (MaterialInstance)captured[2], Conversions.intValue(captured[3]), (JoinPoint)captured[4]);
      // The wrapped body is void, so proceeding always yields null.
      return null;
   }
}
