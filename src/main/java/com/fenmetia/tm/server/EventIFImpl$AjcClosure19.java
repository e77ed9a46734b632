/*
 * Replays the project-carrying updateEvent call through AspectJ's AroundClosure, taking the
 * receiver and all arguments from the state array, so the array passed to run is not read.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure19 extends AroundClosure {
   public EventIFImpl$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Each cast must fit the type stored in its slot, or the call fails with ClassCastException
      // when run is invoked.
      EventIFImpl.updateEvent_aroundBody18((EventIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (Event)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
      return null;
   }
}
