/*
 * Runs getMarsModule_aroundBody944 with arguments from the state array stored at construction, and
 * returns its Object result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure945 extends AroundClosure {

  public MarsIFImpl$AjcClosure945(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 0 and 1 are cast to MarsIFImpl, slot 2 to Company and slot 3 to JoinPoint.
    return MarsIFImpl.getMarsModule_aroundBody944((MarsIFImpl) state[0], 
(MarsIFImpl) state[1], 
(Company) state[2], 
(JoinPoint) state[3]);
  }
}
