/*
 * An around-closure for createTransitionInstanceByTransList that forwards two Maps, two Lists and
 * four ints to createTransitionInstanceByTransList_aroundBody228.
 */
package com.fenmetia.tm.server;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure229 extends AroundClosure {
   public TaskFlowIFImpl$AjcClosure229(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The instance comes from run's args[0]; slots 1 to 4 hold a Map, a List, a List and a Map,
      // slots 5 to 8 hold ints, and slot 9 holds the JoinPoint; run returns null.
      TaskFlowIFImpl.createTransitionInstanceByTransList_aroundBody228((TaskFlowIFImpl)args[0], (Map)state[1], (List)state[2], (List)state[3], (Map)state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (JoinPoint)state[9]);
      return null;
   }
}
