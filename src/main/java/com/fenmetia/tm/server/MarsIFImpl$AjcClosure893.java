/*
 * Replays a captured call to updateDefaultIssuePrintSetting_aroundBody892 as an AspectJ
 * AroundClosure: the constructor hands the argument array to the superclass as state, and run
 * reads it back.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure893 extends AroundClosure {

  public MarsIFImpl$AjcClosure893(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot order must match the target: instance, Company, User, an int unboxed by
    // Conversions.intValue, a String, and then the JoinPoint.
    return MarsIFImpl.updateDefaultIssuePrintSetting_aroundBody892((MarsIFImpl) state[0], 
(Company) state[1], 
(User) state[2], 
Conversions.intValue(state[3]), 
(String) state[4], 
(JoinPoint) state[5]);
  }
}
