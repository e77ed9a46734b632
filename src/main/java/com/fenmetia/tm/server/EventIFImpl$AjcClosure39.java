/*
 * Replays an updateEventAlarm call that takes no user through AspectJ's AroundClosure; the
 * receiver comes from args[0] of run, then company, event and four Strings from state slots 1 to
 * 6.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure39 extends AroundClosure {
   public EventIFImpl$AjcClosure39(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.updateEventAlarm_aroundBody38((EventIFImpl)args[0], (Company)state[1], (Event)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
      return null;
   }
}
