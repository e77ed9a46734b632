/*
 * Lets around advice proceed into the internal work-sheet update body and returns null, since that
 * body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure65 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure65(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service comes from args[0], while user, company, sheet and form setting come from state
    // slots 1 to 4.
    WorkSheetIFImpl.doUpdateWorkSheet_aroundBody64((WorkSheetIFImpl)args[0], (User)state[1], (Company)state[2], (WorkSheet)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
    return null;
  }
}
