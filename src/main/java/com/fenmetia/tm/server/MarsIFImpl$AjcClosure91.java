/*
 * Replays createMarsDefaultIssuePriority_aroundBody90, which takes a company-level int and a
 * CtuResourceBundle, from the closure's stored state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure91 extends AroundClosure {

  public MarsIFImpl$AjcClosure91(Object[] args) {
    super(args);
  }

  @Override public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 1 is unboxed with Conversions.intValue, and slot 2 must hold a CtuResourceBundle or the
    // cast throws.
    MarsIFImpl.createMarsDefaultIssuePriority_aroundBody90((MarsIFImpl) state[0], 
Conversions.intValue(state[1]), 
(CtuResourceBundle) state[2], 
(JoinPoint) state[3]);
    // The method returns nothing, so run returns null.
    return null;
  }
}
