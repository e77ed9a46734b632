/*
 * Wraps one captured work-sheet update so around advice can proceed into the underlying body,
 * which returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure59 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure59(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 0 and 1 are both cast to the service, and slots 2 to 6 follow as user, company, sheet,
    // form setting and join point.
    WorkSheetIFImpl.doUpdateWorkSheet_aroundBody58((WorkSheetIFImpl)state[0], (WorkSheetIFImpl)state[1], (User)state[2], (Company)state[3], (WorkSheet)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
    return null;
  }
}
