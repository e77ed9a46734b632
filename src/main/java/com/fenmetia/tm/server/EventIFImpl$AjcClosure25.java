/*
 * Replays a createTMCalendar call through AspectJ's AroundClosure; the receiver is taken from
 * args[0] of run and user, company, project and form setting from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure25 extends AroundClosure {
   public EventIFImpl$AjcClosure25(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The body's int result is boxed by Conversions.intObject, so callers of run receive an
      // Integer.
      return Conversions.intObject(EventIFImpl.createTMCalendar_aroundBody24((EventIFImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (FormSetting)state[4], (JoinPoint)state[5]));
   }
}
