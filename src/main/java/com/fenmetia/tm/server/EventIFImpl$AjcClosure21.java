/*
 * Replays an updateEvent call without a project through AspectJ's AroundClosure; the receiver
 * comes from args[0] of run and user, company, event and form setting from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure21 extends AroundClosure {
   public EventIFImpl$AjcClosure21(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.updateEvent_aroundBody20((EventIFImpl)args[0], (User)state[1], (Company)state[2], (Event)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
      // Null is returned because the body has no result.
      return null;
   }
}
