/*
 * Replays updateEventAlarmByMeetingInstance through AspectJ's AroundClosure, reading only the
 * state array: the receiver sits in slot 0, followed by user, company, form setting and meeting
 * instance.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EventIFImpl$AjcClosure37 extends AroundClosure {
   public EventIFImpl$AjcClosure37(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Each cast must fit the type stored in its slot, or the call fails with ClassCastException.
      EventIFImpl.updateEventAlarmByMeetingInstance_aroundBody36((EventIFImpl)state[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (MeetingInstance)state[4], (JoinPoint)state[5]);
      return null;
   }
}
