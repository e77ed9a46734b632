/*
 * Lets around advice proceed into fetching a work sheet's issue types with their groups, and
 * returns the body's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure81 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure81(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service instance is taken from args[0] and the sheet from state slot 1.
    return WorkSheetIFImpl.getWorkSheetIssueTypesWithGroups_aroundBody80((WorkSheetIFImpl)args[0], (WorkSheet)state[1], (JoinPoint)state[2]);
  }
}
