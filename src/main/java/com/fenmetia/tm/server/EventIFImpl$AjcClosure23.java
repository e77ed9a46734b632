/*
 * Replays the project-less updateEvent call through AspectJ's AroundClosure, reading the receiver
 * from state slot 0 and the four arguments from slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure23 extends AroundClosure {
   public EventIFImpl$AjcClosure23(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.updateEvent_aroundBody22((EventIFImpl)state[0], (User)state[1], (Company)state[2], (Event)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
      // Null is returned because the body has no result.
      return null;
   }
}
