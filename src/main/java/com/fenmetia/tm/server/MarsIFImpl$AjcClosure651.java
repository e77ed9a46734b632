/*
 * Resumes the void updateMeetingAlarmByMeetingInstance_aroundBody650 for around advice, with every
 * value read from the captured state. The instance is in slot 0, then User, Company, FormSetting
 * and MeetingInstance, then the join point in slot 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure651 extends AroundClosure {
  public MarsIFImpl$AjcClosure651(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    User _arg0 = (User)_state[1];
    Company _arg1 = (Company)_state[2];
    FormSetting _arg2 = (FormSetting)_state[3];
    MeetingInstance _arg3 = (MeetingInstance)_state[4];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[5];
    MarsIFImpl.updateMeetingAlarmByMeetingInstance_aroundBody650(_this, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    // Returns null; the run argument is never read.
    return null;
  }
}
