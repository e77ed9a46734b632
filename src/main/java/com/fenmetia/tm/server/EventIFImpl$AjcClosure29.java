/*
 * Replays an updateEventSummaryAndTime call through AspectJ's AroundClosure; the receiver comes
 * from args[0] of run and the rest from state, where company comes before user in slots 1 and 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure29 extends AroundClosure {
   public EventIFImpl$AjcClosure29(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 4 holds a String and slots 5 to 8 hold boxed ints that Conversions.intValue turns
      // back into int parameters; slot 9 carries the join point.
      EventIFImpl.updateEventSummaryAndTime_aroundBody28((EventIFImpl)args[0], (Company)state[1], (User)state[2], (Event)state[3], (String)state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (JoinPoint)state[9]);
      return null;
   }
}
