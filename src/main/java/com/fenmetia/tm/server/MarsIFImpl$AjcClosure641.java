/*
 * Resumes the void publishMeetingMinute_aroundBody640 for around advice, restoring the Company
 * target, User, FormSetting, MeetingInstance and MeetingMinutes from the captured state, and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure641 extends AroundClosure {
  public MarsIFImpl$AjcClosure641(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    // Every argument is an object reference, so plain casts suffice and nothing needs unboxing.
    Company _target = (Company)_state[1];
    User _arg0 = (User)_state[2];
    FormSetting _arg1 = (FormSetting)_state[3];
    MeetingInstance _arg2 = (MeetingInstance)_state[4];
    MeetingMinutes _arg3 = (MeetingMinutes)_state[5];
    // The instance is read from _loc[0] when run is called and state slot 0 is skipped, so reading
    // of the state starts at slot 1.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[6];
    MarsIFImpl.publishMeetingMinute_aroundBody640(_this, _target, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    return null;
  }
}
