/*
 * Lets around advice proceed into the internal work-sheet update body, built entirely from the
 * state array it was constructed with.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure67 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure67(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slot 0 must hold the service instance, otherwise the cast throws ClassCastException before
    // the body runs.
    WorkSheetIFImpl.doUpdateWorkSheet_aroundBody66((WorkSheetIFImpl)state[0], (User)state[1], (Company)state[2], (WorkSheet)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
    return null;
  }
}
