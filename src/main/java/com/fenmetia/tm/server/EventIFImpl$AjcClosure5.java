/*
 * Replays a createEvent call without a project through AspectJ's AroundClosure; the receiver comes
 * from args[0] of run and user, company and form setting from state slots 1 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure5 extends AroundClosure {
   public EventIFImpl$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The int result is boxed with Conversions.intObject because run returns Object.
      return Conversions.intObject(EventIFImpl.createEvent_aroundBody4((EventIFImpl)args[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]));
   }
}
