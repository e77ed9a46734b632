/*
 * Defers deleteMarsReport_aroundBody698, reading the target, FormSetting and join point from state
 * slots 0 to 2. run's own args are unused and it returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure699 extends AroundClosure
{
  public MarsIFImpl$AjcClosure699(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.deleteMarsReport_aroundBody698((MarsIFImpl)state[0], (FormSetting)state[1], (JoinPoint)state[2]);
    return null;
  }
}
