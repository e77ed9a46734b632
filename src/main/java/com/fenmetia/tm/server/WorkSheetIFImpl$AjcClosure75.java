/*
 * Lets around advice proceed into the company work-sheet key lookup, taking the service, company
 * and join point from captured state slots 0 to 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure75 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure75(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    return WorkSheetIFImpl.findWorksheetsObjKeyList_aroundBody74((WorkSheetIFImpl)state[0], (Company)state[1], (JoinPoint)state[2]);
  }
}
