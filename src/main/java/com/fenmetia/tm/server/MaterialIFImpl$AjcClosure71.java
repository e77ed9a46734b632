/*
 * Wraps a publishMaterialInstances call in an AspectJ around closure, so advice can proceed into
 * the body with the captured target, user, list and join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure71 extends AroundClosure {
   public MaterialIFImpl$AjcClosure71(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] captured = this.state;
      MaterialIFImpl.publishMaterialInstances_aroundBody70((MaterialIFImpl)captured[0], (User)captured[1], (List)captured[2], (JoinPoint)captured[3]);
      // The wrapped body is void, so proceeding through this closure always yields null.
      return null;
   }
}
