/*
 * Lets around advice proceed into updating the work sheet module's leave-management setting,
 * returning null because that body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure85 extends AroundClosure {
  public WorkSheetIFImpl$AjcClosure85(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Company comes before user here, unlike in the sheet update closures, and the service comes
    // from args[0].
    WorkSheetIFImpl.updateWSModuleSettingOfLeaveManage_aroundBody84((WorkSheetIFImpl)args[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
    return null;
  }
}
