/*
 * Replays an intercepted updateMyToDo call for AspectJ around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure5 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure5(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiver comes from the array passed to run; company, form setting and join point come
    // from the state saved by the constructor.
    ProjectIFImpl.updateMyToDo_aroundBody4((ProjectIFImpl)args[0], (Company)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
    return null; }
}
