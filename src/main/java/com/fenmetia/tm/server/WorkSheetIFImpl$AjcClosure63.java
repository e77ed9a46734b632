/*
 * Lets around advice proceed into a work-sheet update body using only the arguments captured at
 * construction, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure63 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure63(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The state slot order is fixed as service, user, company, sheet, form setting and join point,
    // and each cast depends on it.
    WorkSheetIFImpl.updateWorkSheet_aroundBody62((WorkSheetIFImpl)state[0], (User)state[1], (Company)state[2], (WorkSheet)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
    return null;
  }
}
