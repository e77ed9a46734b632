/*
 * Resumes the void cancelMeeting_aroundBody664 for around advice, rebuilding FormSetting, Company,
 * User and one int from state slots 1 to 4, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure665 extends AroundClosure {
  public MarsIFImpl$AjcClosure665(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    FormSetting _arg0 = (FormSetting)_state[1];
    Company _arg1 = (Company)_state[2];
    User _arg2 = (User)_state[3];
    int _arg3 = Conversions.intValue(_state[4]);
    // The instance is taken from _loc[0], supplied when run is called; an empty array there throws
    // before the body is reached.
    MarsIFImpl _this = (MarsIFImpl)_loc[0];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[5];
    MarsIFImpl.cancelMeeting_aroundBody664(_this, _arg0, _arg1, _arg2, _arg3 ,_thisJoinPoint);
    return null;
  }
}
