/*
 * Resumes the void updateMeetingAlarmByMeetingInstance_aroundBody648 for around advice, restoring
 * User, Company, FormSetting and MeetingInstance from state slots 1 to 4, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure649 extends AroundClosure {
  public MarsIFImpl$AjcClosure649(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    User _arg0 = (User)_state[1];
    Company _arg1 = (Company)_state[2];
    FormSetting _arg2 = (FormSetting)_state[3];
    MeetingInstance _arg3 = (MeetingInstance)_state[4];
    // The instance is whatever the caller of run puts in _loc[0], while the join point still comes
    // from state slot 5.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[5];
    MarsIFImpl.updateMeetingAlarmByMeetingInstance_aroundBody648(_this, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    return null;
  }
}
