/*
 * Replays a captured deleteEvent call through AspectJ's AroundClosure, reading the receiver and
 * all three arguments from the constructor's state array; the array passed to run is not read.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure15 extends AroundClosure {
   public EventIFImpl$AjcClosure15(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.deleteEvent_aroundBody14((EventIFImpl)state[0], (User)state[1], (Company)state[2], (Event)state[3], (JoinPoint)state[4]);
      return null;
   }
}
