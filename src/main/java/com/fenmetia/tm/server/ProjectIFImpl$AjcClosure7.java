/*
 * Replays an updateMyToDo call for AspectJ around advice, with every argument read from the
 * captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure7 extends AroundClosure
{
  public ProjectIFImpl$AjcClosure7(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 0 is the receiver, slot 1 the company and slot 2 the form setting; the array passed to
    // run is not used.
    ProjectIFImpl.updateMyToDo_aroundBody6((ProjectIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (JoinPoint)state[3]);
    return null; }
}
