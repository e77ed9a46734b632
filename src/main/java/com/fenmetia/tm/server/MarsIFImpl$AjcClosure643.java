/*
 * Resumes the void publishMeetingMinute_aroundBody642 for around advice, taking all values from
 * the state array set at construction. Every argument is an object reference, so plain casts
 * suffice and nothing is unboxed.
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
public class MarsIFImpl$AjcClosure643 extends AroundClosure {
  public MarsIFImpl$AjcClosure643(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    Company _target = (Company)_state[1];
    User _arg0 = (User)_state[2];
    FormSetting _arg1 = (FormSetting)_state[3];
    MeetingInstance _arg2 = (MeetingInstance)_state[4];
    MeetingMinutes _arg3 = (MeetingMinutes)_state[5];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[6];
    // Argument order is target, User, FormSetting, MeetingInstance, MeetingMinutes, matching state
    // slots 1 to 5.
    MarsIFImpl.publishMeetingMinute_aroundBody642(_this, _target, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    return null;
  }
}
