/*
 * Replays an updateEventAlarm call through AspectJ's AroundClosure from stored state; slots 0 and
 * 1 are both cast to EventIFImpl, followed by company, event and four Strings.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure33 extends AroundClosure {
   public EventIFImpl$AjcClosure33(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.updateEventAlarm_aroundBody32((EventIFImpl)state[0], (EventIFImpl)state[1], (Company)state[2], (Event)state[3], (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]);
      // Null is returned since the body is void.
      return null;
   }
}
