/*
 * Resumes the void store_aroundBody674 for around advice and returns null. It passes the instance
 * from state slot 0, then the MarsReport, Company and User from slots 1 to 3, and the join point
 * from slot 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class MarsIFImpl$AjcClosure675 extends AroundClosure {
  public MarsIFImpl$AjcClosure675(final Object[] _state) {
    super(_state);
  }
  
  @Override
  public Object run(final Object[] _loc) {
    Object[] _state = this.state;
    MarsIFImpl _this = (MarsIFImpl)_state[0];
    MarsReport _arg0 = (MarsReport)_state[1];
    Company _arg1 = (Company)_state[2];
    User _arg2 = (User)_state[3];
    JoinPoint _thisJoinPoint = (JoinPoint)_state[4];
    MarsIFImpl.store_aroundBody674(_this, _arg0, _arg1, _arg2 ,_thisJoinPoint);
    return null;
  }
}
