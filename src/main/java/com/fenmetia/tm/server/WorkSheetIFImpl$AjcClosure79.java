/*
 * Lets around advice proceed into loading a work sheet's issue type groups, reading the service,
 * sheet and join point from state slots 0 to 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure79 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure79(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    return WorkSheetIFImpl.loadWorkSheetIssueTypeGroups_aroundBody78((WorkSheetIFImpl)state[0], (WorkSheet)state[1], (JoinPoint)state[2]);
  }
}
