/*
 * Lets AspectJ around advice call `UdaIFImpl.updateWorkSheetInvisibleBIAs_aroundBody242` through
 * `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure243 extends AroundClosure {

    public UdaIFImpl$AjcClosure243(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is `args[0]`. State slots 1 to 4 give `Company`, `User`, `WorkSheet` and
        // `FormSetting`, and slot 5 is the join point.
        UdaIFImpl.updateWorkSheetInvisibleBIAs_aroundBody242((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
