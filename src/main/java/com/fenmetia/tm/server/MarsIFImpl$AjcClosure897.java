/*
 * Runs getMarsModule_aroundBody896 with arguments taken from the state array captured at
 * construction, and returns its Object result directly.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure897 extends AroundClosure {

  public MarsIFImpl$AjcClosure897(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Four slots are read: two MarsIFImpl references, a Company and the JoinPoint.
    return MarsIFImpl.getMarsModule_aroundBody896((MarsIFImpl) state[0], 
(MarsIFImpl) state[1], 
(Company) state[2], 
(JoinPoint) state[3]);
  }
}
