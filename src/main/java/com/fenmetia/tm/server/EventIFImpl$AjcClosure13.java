/*
 * Replays a captured deleteEvent call through AspectJ's AroundClosure; the receiver comes from
 * args[0] of run, while user, company and event come from state slots 1 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure13 extends AroundClosure {
   public EventIFImpl$AjcClosure13(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.deleteEvent_aroundBody12((EventIFImpl)args[0], (User)state[1], (Company)state[2], (Event)state[3], (JoinPoint)state[4]);
      // Null is returned because the body has no result.
      return null;
   }
}
