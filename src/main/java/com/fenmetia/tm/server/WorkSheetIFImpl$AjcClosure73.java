/*
 * Lets around advice proceed into the body that finds work-sheet object keys for a company, and
 * returns its result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure73 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure73(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service comes from args[0], while the company and join point come from state.
    return WorkSheetIFImpl.findWorksheetsObjKeyList_aroundBody72((WorkSheetIFImpl)args[0], (Company)state[1], (JoinPoint)state[2]);
  }
}
