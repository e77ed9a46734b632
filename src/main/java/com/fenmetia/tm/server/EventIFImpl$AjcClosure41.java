/*
 * Replays the user-less updateEventAlarm call through AspectJ's AroundClosure, with the receiver
 * in state slot 0 and company, event and four Strings in slots 1 to 6.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure41 extends AroundClosure {
   public EventIFImpl$AjcClosure41(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.updateEventAlarm_aroundBody40((EventIFImpl)state[0], (Company)state[1], (Event)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
      // Null is returned since the body is void.
      return null;
   }
}
