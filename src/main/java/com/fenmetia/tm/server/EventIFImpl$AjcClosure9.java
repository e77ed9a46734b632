/*
 * Replays a createEventForMeetingInstance call through AspectJ's AroundClosure; the receiver comes
 * from args[0] of run, and user, company and meeting base from state slots 1 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure9 extends AroundClosure {
   public EventIFImpl$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 4 to 8 are unboxed to int with Conversions.intValue, slots 9 and 10 are Strings, and
      // slot 11 carries the join point.
      EventIFImpl.createEventForMeetingInstance_aroundBody8((EventIFImpl)args[0], (User)state[1], (Company)state[2], (MeetingBase)state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (String)state[9], (String)state[10], (JoinPoint)state[11]);
      // Null is returned because the body has no result.
      return null;
   }
}
