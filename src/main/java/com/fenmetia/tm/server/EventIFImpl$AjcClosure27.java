/*
 * Replays a createTMCalendar call through AspectJ's AroundClosure using only the stored state,
 * with the receiver in slot 0 and its four arguments in slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure27 extends AroundClosure {
   public EventIFImpl$AjcClosure27(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The int result is boxed with Conversions.intObject to fit run's Object return type.
      return Conversions.intObject(EventIFImpl.createTMCalendar_aroundBody26((EventIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (FormSetting)state[4], (JoinPoint)state[5]));
   }
}
