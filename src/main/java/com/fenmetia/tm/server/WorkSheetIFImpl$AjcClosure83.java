/*
 * Lets around advice proceed into fetching a work sheet's issue types with groups, taking the
 * service, sheet and join point from state slots 0 to 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure83 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure83(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    return WorkSheetIFImpl.getWorkSheetIssueTypesWithGroups_aroundBody82((WorkSheetIFImpl)state[0], (WorkSheet)state[1], (JoinPoint)state[2]);
  }
}
