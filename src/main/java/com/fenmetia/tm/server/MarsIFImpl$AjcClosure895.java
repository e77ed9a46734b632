/*
 * Replays a captured updateDefaultIssuePrintSetting_aroundBody894 call by unpacking the state
 * array that the superclass stored from the constructor argument.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure895 extends AroundClosure {

  public MarsIFImpl$AjcClosure895(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Both state[0] and state[1] are cast to MarsIFImpl. The method's result is returned
    // unchanged, and a mismatched slot throws ClassCastException.
    return MarsIFImpl.updateDefaultIssuePrintSetting_aroundBody894((MarsIFImpl) state[0], 
(MarsIFImpl) state[1], 
(Company) state[2], 
(User) state[3], 
Conversions.intValue(state[4]), 
(String) state[5], 
(JoinPoint) state[6]);
  }
}
