/*
 * Lets around advice proceed into a work-sheet update body, returning null because that body
 * yields no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure61 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure61(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service instance is read from the run argument array, not from the stored state, while
    // state slots 1 to 5 supply the rest.
    WorkSheetIFImpl.updateWorkSheet_aroundBody60((WorkSheetIFImpl)args[0], (User)state[1], (Company)state[2], (WorkSheet)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
    return null;
  }
}
