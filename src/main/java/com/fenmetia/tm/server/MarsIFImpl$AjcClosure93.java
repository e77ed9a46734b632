/*
 * Invokes createMarsDefaultClassifications_aroundBody92 through an AroundClosure with an int and a
 * CtuResourceBundle, and returns no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure93 extends AroundClosure {

  public MarsIFImpl$AjcClosure93(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 1 is unboxed with Conversions.intValue, and slot 2 must be a CtuResourceBundle or the
    // cast throws ClassCastException.
    MarsIFImpl.createMarsDefaultClassifications_aroundBody92((MarsIFImpl) args[0], 
Conversions.intValue(state[1]), 
(CtuResourceBundle) state[2], 
(JoinPoint) state[3]);
    // Null is returned because the called method produces nothing.
    return null;
  }
}
