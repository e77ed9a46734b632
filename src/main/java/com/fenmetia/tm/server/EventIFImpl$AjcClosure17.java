/*
 * Replays an updateEvent call that carries a project through AspectJ's AroundClosure; run takes
 * the receiver from args[0] and user, company, project, event and form setting from state slots 1
 * to 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure17 extends AroundClosure {
   public EventIFImpl$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      EventIFImpl.updateEvent_aroundBody16((EventIFImpl)args[0], (User)state[1], (Company)state[2], (Project)state[3], (Event)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
      // Null is returned since the body is void.
      return null;
   }
}
