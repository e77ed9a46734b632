/*
 * Replays updateEventSummaryAndTime through AspectJ's AroundClosure using only the constructor's
 * state array, with the receiver in slot 0 and company before user in slots 1 and 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure31 extends AroundClosure {
   public EventIFImpl$AjcClosure31(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The four ints in slots 5 to 8 are unboxed with Conversions.intValue after the String in
      // slot 4, and the join point comes last.
      EventIFImpl.updateEventSummaryAndTime_aroundBody30((EventIFImpl)state[0], (Company)state[1], (User)state[2], (Event)state[3], (String)state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (JoinPoint)state[9]);
      return null;
   }
}
