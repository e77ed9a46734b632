/*
 * Replays a captured createEventForMeetingInstance call through AspectJ's AroundClosure, taking
 * every value, including the receiver, from the state array stored by the constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure11 extends AroundClosure {
   public EventIFImpl$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 4 to 8 hold boxed ints that Conversions.intValue turns back into int parameters; the
      // slot order must match the body's parameter order, so a signature change needs this mapping
      // changed too.
      EventIFImpl.createEventForMeetingInstance_aroundBody10((EventIFImpl)state[0], (User)state[1], (Company)state[2], (MeetingBase)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (String)state[9], (String)state[10], (JoinPoint)state[11]);
      // The body returns nothing, so run yields null to satisfy its Object return type.
      return null;
   }
}
