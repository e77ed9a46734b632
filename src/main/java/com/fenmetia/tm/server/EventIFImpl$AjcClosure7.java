/*
 * Replays the project-less createEvent call through AspectJ's AroundClosure using the state array
 * alone: the receiver sits in slot 0, then user, company and form setting.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure7 extends AroundClosure {
   public EventIFImpl$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.intObject boxes the int result to fit run's Object return type.
      return Conversions.intObject(EventIFImpl.createEvent_aroundBody6((EventIFImpl)state[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]));
   }
}
