/*
 * An around-closure for createTransitionByTransList that hands a Map, a List, a Map and three ints
 * to createTransitionByTransList_aroundBody224.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure225 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure225(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from run's args[0]; the collections are cast to raw types, so their
      // element types are not checked here, and run returns null.
      TaskFlowIFImpl.createTransitionByTransList_aroundBody224((TaskFlowIFImpl)args[0], (Map)state[1], (List)state[2], (Map)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint)state[7]);
      return null;
   }
}
