/*
 * Lets around advice proceed into loading a work sheet's issue type groups and returns that body's
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure77 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure77(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Only the service is taken from the run arguments.
    return WorkSheetIFImpl.loadWorkSheetIssueTypeGroups_aroundBody76((WorkSheetIFImpl)args[0], (WorkSheet)state[1], (JoinPoint)state[2]);
  }
}
