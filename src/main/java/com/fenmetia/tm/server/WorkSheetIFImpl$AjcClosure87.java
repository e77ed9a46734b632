/*
 * Lets around advice proceed into updating the leave-management module setting, rebuilding every
 * argument from the stored state and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure87 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure87(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The slot order is service, company, user, form setting and join point, and swapping any two
    // would fail the casts.
    WorkSheetIFImpl.updateWSModuleSettingOfLeaveManage_aroundBody86((WorkSheetIFImpl)state[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
    return null;
  }
}
