/*
 * Replays a createEvent call with a project through AspectJ's AroundClosure, drawing the receiver
 * and the user, company, project and form setting from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EventIFImpl$AjcClosure3 extends AroundClosure {
   public EventIFImpl$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.intObject boxes the int result because run returns Object.
      return Conversions.intObject(EventIFImpl.createEvent_aroundBody2((EventIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (FormSetting)state[4], (JoinPoint)state[5]));
   }
}
