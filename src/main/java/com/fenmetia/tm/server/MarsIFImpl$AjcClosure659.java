/*
 * Resumes the void cancelMeetingInstace_aroundBody658 for around advice. The instance is in state
 * slot 0, FormSetting, Company and User in slots 1 to 3, an int in slot 4 and the join point in
 * slot 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure659 extends AroundClosure {
  public MarsIFImpl$AjcClosure659(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    FormSetting _arg0 = (FormSetting)_state[1];
    Company _arg1 = (Company)_state[2];
    User _arg2 = (User)_state[3];
    int _arg3 = Conversions.intValue(_state[4]);
    JoinPoint _thisJoinPoint = (JoinPoint)_state[5];
    MarsIFImpl.cancelMeetingInstace_aroundBody658(_this, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    // Returns null since the resumed body is void.
    return null;
  }
}
