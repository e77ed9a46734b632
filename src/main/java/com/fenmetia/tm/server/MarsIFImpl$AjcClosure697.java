/*
 * Defers deleteMarsReport_aroundBody696. The target comes from run's args[0], and the FormSetting
 * and join point from state slots 1 and 2; run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure697 extends AroundClosure
{
  public MarsIFImpl$AjcClosure697(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    MarsIFImpl.deleteMarsReport_aroundBody696((MarsIFImpl)args[0], (FormSetting)state[1], (JoinPoint)state[2]);
    return null;
  }
}
